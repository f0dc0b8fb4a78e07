package com.elmevel.bloodglucosemeter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.elmevel.bloodglucosemeter.models.Comment;

final class ExpertItemClickListener implements AdapterView.OnItemClickListener {

	final ExpertFragment fragment;
	
	ExpertItemClickListener(ExpertFragment paramExpertFragment) {
		fragment = paramExpertFragment;
	}
	@Override
	public final void onItemClick(AdapterView<?> paramAdapterView, View paramView,
			int paramInt, long paramLong) {
		String str = "postion = " + paramInt;
		
   	 	Intent localIntent = new Intent(fragment.context, QuestionActivity.class);
		Comment localComment = (Comment)this.fragment.comments.get(paramInt);
		Bundle localBundle = new Bundle();
		localBundle.putParcelable("comment", localComment);
		localIntent.putExtra("bundle", localBundle);
		fragment.startActivity(localIntent);
		fragment.getActivity().overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}
}
