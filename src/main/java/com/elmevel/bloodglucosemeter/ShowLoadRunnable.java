/*
 * Loads the reference day's records newest first, off the UI thread, and passes them to
 * ShowRefreshRunnable on the UI thread.
 */
package com.elmevel.bloodglucosemeter;

import android.app.Activity;

import java.util.List;

final class ShowLoadRunnable implements Runnable {
    
    final ShowFragment fragment;
    
    ShowLoadRunnable(ShowFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void run() {

        // Sorted "time DESC" for the list, unlike the chart loaders, which sort ascending.
        List records = fragment.dataStore.listByDay("time DESC", fragment.lastUpdateTime);
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new ShowRefreshRunnable(this, records));
        }
    }
}
