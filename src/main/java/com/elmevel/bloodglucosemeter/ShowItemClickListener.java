/*
 * Opens the record dialog for a clicked row, finding the record by the Integer index stored in the
 * view's tag.
 */
package com.elmevel.bloodglucosemeter;

import android.view.View;

import com.elmevel.bloodglucosemeter.models.MeasureRecord;

final class ShowItemClickListener implements View.OnClickListener {
    
    final ShowFragment fragment;
    
    ShowItemClickListener(ShowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {

        // The tag must be an Integer index into displayRecords; a view without that tag cannot be
        // unboxed here.
        int index = (Integer) view.getTag();
        ShowFragment.showRecordDialog(fragment, (MeasureRecord) fragment.displayRecords.get(index));
    }
}
