/*
 * Handles a choice-dialog click for MainActivity: for indexes 0 through 5 it reads the activity's
 * context into a local, and any other index, such as a dialog button's negative index, returns at
 * once.
 */
package com.elmevel.bloodglucosemeter;

import android.content.Context;
import android.content.DialogInterface;

final class DialogChoiceListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	DialogChoiceListener(MainActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		Context context;
		switch (which) {
		default:
			return;
		case 0:
			context = this.activity.context;
			break;
		case 1:
			context = this.activity.context;
			break;
		case 2:
			context = this.activity.context;
			break;
		case 3:
			context = this.activity.context;
			break;
		case 4:
			context = this.activity.context;
			break;
		case 5:
			context = this.activity.context;
			break;
		}
	}
}
