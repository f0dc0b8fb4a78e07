/*
 * Reads every date that has data from the store off the UI thread and hands the list to
 * ShowHistoryUpdater on the UI thread.
 */
package com.elmevel.bloodglucosemeter;

import android.app.Activity;

import java.util.List;

final class ShowHistoryLoader implements Runnable {
    
    final ShowFragment fragment;
    
    ShowHistoryLoader(ShowFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void run() {

        List dates = fragment.dataStore.listDates();
        Activity activity = fragment.getActivity();
        // Skipped when the fragment has no activity.
        if (activity != null) {
            activity.runOnUiThread(new ShowHistoryUpdater(this, dates));
        }
    }
}
