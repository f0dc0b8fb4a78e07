/*
 * Shows a failure message through the OTA listener's fragment; OtaProgressListener posts it to the
 * UI thread.
 */
package com.elmevel.bloodglucosemeter;

final class OtaFailToastRunnable implements Runnable {
    
    final OtaProgressListener listener;
    
    private final String message;
    
    OtaFailToastRunnable(OtaProgressListener listener, String message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        listener.fragment.showMessage(message);
    }
}
