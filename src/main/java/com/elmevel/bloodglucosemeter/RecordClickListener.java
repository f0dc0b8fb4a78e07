/*
 * Click handler that saves the record fragment's entry through its static saveRecord method.
 */
package com.elmevel.bloodglucosemeter;

import android.view.View;

final class RecordClickListener implements View.OnClickListener {
    
    final RecordFragment fragment;
    
    RecordClickListener(RecordFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(View view) {
        RecordFragment.saveRecord(fragment);
    }
}
