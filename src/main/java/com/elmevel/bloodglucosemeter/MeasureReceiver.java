/*
 * Receives measurement broadcasts for the record screen, saves the reported unit as the app
 * setting, and fills the unit label and value field in that unit.
 */
package com.elmevel.bloodglucosemeter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

final class MeasureReceiver extends BroadcastReceiver {

    final RecordFragment fragment;
    
    MeasureReceiver(RecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Other broadcast actions are ignored.
        if ("com.elmevel.bloodglucosemeter.ACTION_EXTRA_MEASURE".equals(action)) {
            // Missing extras default to 0, which means mg/dl and a glucose of 0.
            int unit = intent.getIntExtra("unit", 0);
            // Saved before the fields are filled, so later reads of the setting agree with what is
            // shown.
            SettingsStore.getInstance(fragment.activityContext).setUnit(unit);
            int glucose = intent.getIntExtra("bloodGlucose", 0);
            // Swaps one unit string for the other inside the existing label text; if the label
            // already shows the target unit, it stays unchanged.
            fragment.unitLabel.setText(unit == 0 ? fragment.unitLabel.getText().toString().replace("mmol/l", "mg/dl") : fragment.unitLabel.getText().toString().replace("mg/dl", "mmol/l"));
            // unit 0 is mg/dl; otherwise the value is converted to mmol/l
            fragment.valueInput.setText(unit == 0 ? String.valueOf(glucose) : new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US)).format(glucose / 18f));
        }
    }
}
