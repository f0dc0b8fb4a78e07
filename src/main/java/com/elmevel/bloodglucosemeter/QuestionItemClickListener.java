/*
 * Implements the list item-click callback for QuestionActivity, keeping the activity it was built
 * with; onItemClick has an empty body.
 */
package com.elmevel.bloodglucosemeter;

import android.view.View;
import android.widget.AdapterView;

final class QuestionItemClickListener  implements AdapterView.OnItemClickListener{
	final QuestionActivity activity;
	
	QuestionItemClickListener(QuestionActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onItemClick(AdapterView<?> parent,
			View view, int position, long id) {
	}
}
