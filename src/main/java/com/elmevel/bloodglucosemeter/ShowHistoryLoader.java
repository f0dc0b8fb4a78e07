package com.elmevel.bloodglucosemeter;

import java.util.List;

final class ShowHistoryLoader implements Runnable {
    
    final ShowFragment fragment;
    
    ShowHistoryLoader(ShowFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void run() {

        List dates = fragment.dataStore.listDates();
        fragment.getActivity().runOnUiThread(new ShowHistoryUpdater(this, dates));
    }
}
