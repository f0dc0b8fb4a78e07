/*
 * Dialog choice handler that writes the chosen entry of items, picked by index which, into the
 * fragment's typeText.
 */
package com.elmevel.bloodglucosemeter;

import android.content.DialogInterface;

final class TypeChoiceListener implements DialogInterface.OnClickListener {
    
    final RecordFragment fragment;
    
    private final String[] items;
    
    TypeChoiceListener(RecordFragment fragment, String[] items) {
        this.fragment = fragment;
        this.items = items;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.typeText.setText(items[which]);
    }
}
