package com.elmevel.bloodglucosemeter;

import android.content.DialogInterface;

final class UnitChoiceListener implements DialogInterface.OnClickListener {
    
    final RecordFragment fragment;
    
    private final String[] items;
    
    UnitChoiceListener(RecordFragment fragment, String[] items) {
        this.fragment = fragment;
        this.items = items;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.typeText.setText(items[which]);
    }
}
