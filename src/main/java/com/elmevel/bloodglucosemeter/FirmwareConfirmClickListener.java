package com.elmevel.bloodglucosemeter;

import android.view.View;

final class FirmwareConfirmClickListener
        implements ViewClickListener {

    final FirmwareAlertRunnable parent;
    private final String url;

    FirmwareConfirmClickListener(FirmwareAlertRunnable paramString, String v) {
        this.parent = paramString;
        this.url = v;
    }

    @Override
    public final void onViewClick(View paramView) {
        switch (paramView.getId()) {
        case R.id.btn_submit:
        	BLESamsung100Fragment.startOtaUpdate(this.parent.parent.fragment, this.url);
            break;
        default:
        	break;
        }
    }
}
