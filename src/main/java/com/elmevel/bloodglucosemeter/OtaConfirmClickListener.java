package com.elmevel.bloodglucosemeter;

import android.view.View;

final class OtaConfirmClickListener
        implements ViewClickListener {
	
    final OtaAlertRunnable parent;
    private final String url;

    OtaConfirmClickListener(OtaAlertRunnable paramString, String v) {
        this.parent = paramString;
        this.url = v;
    }

    @Override
    public final void onViewClick(View paramView) {
        switch (paramView.getId()) {
        case R.id.btn_submit:
        	BLESamsung200Fragment.startOtaUpdate(this.parent.parent.fragment, this.url);
            break;
        default:
        	break;
        }
    }
}
