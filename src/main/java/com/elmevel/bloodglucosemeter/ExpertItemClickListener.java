/*
 * Opens QuestionActivity for the comment tapped in ExpertFragment's list.
 */
package com.elmevel.bloodglucosemeter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.elmevel.bloodglucosemeter.models.Comment;

final class ExpertItemClickListener implements AdapterView.OnItemClickListener {

	final ExpertFragment fragment;
	
	ExpertItemClickListener(ExpertFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		
   	 	Intent intent = new Intent(fragment.context, QuestionActivity.class);
		// The position indexes the fragment's comments list directly; the comment travels as a
		// Parcelable under "comment" inside a Bundle stored as extra "bundle", so the receiver
		// must unwrap both keys.
		Comment comment = (Comment)this.fragment.comments.get(position);
		Bundle bundle = new Bundle();
		bundle.putParcelable("comment", comment);
		intent.putExtra("bundle", bundle);
		fragment.startActivity(intent);
		// Called right after startActivity so the zoom animations apply to this transition.
		fragment.getActivity().overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}
}
