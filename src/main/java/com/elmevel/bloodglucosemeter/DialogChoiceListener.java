package com.elmevel.bloodglucosemeter;

import android.content.Context;
import android.content.DialogInterface;

final class DialogChoiceListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	DialogChoiceListener(MainActivity paramMainActivity) {
		this.activity = paramMainActivity;
	}

	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		Context localContext1;
		switch (paramInt) {
		default:
			return;
		case 0:
			localContext1 = this.activity.context;
			break;
		case 1:
			localContext1 = this.activity.context;
			break;
		case 2:
			localContext1 = this.activity.context;
			break;
		case 3:
			localContext1 = this.activity.context;
			break;
		case 4:
			localContext1 = this.activity.context;
			break;
		case 5:
			localContext1 = this.activity.context;
			break;
		}
	}
}
