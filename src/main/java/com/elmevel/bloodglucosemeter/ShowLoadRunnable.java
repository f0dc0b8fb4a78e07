package com.elmevel.bloodglucosemeter;

final class ShowLoadRunnable implements Runnable {
    
    final ShowFragment fragment;
    
    ShowLoadRunnable(ShowFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void run() {

        fragment.displayRecords = fragment.dataStore.listByDay("time DESC", fragment.lastUpdateTime);
        fragment.getActivity().runOnUiThread(new ShowRefreshRunnable(this));
    }
}
