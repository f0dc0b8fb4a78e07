package com.elmevel.bloodglucosemeter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevel.bloodglucosemeter.models.Comment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class CommentAdapter extends BaseAdapter {
	
	final ExpertFragment fragment;
	
	CommentAdapter(ExpertFragment paramExpertFragment) {
		this.fragment = paramExpertFragment;
	}

	@Override
	public final int getCount() {
		return this.fragment.comments.size();
	}
	@Override
	public final Object getItem(int arg0) {
		return Integer.valueOf(arg0);
	}
	@Override
	public final long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public final View getView(int paramInt, View paramView,
			ViewGroup paramViewGroup) {
		CommentViewHolder localCommentViewHolder;
		if (paramView==null) {
			localCommentViewHolder = new CommentViewHolder(this.fragment);
			paramView = View.inflate(this.fragment.context, R.layout.listitem_comment,null);
			localCommentViewHolder.dateView = ((TextView)paramView.findViewById(R.id.tv_item_comment_date));
			localCommentViewHolder.nameView = ((TextView)paramView.findViewById(R.id.tv_item_comment_name));
			localCommentViewHolder.bodyView = ((TextView)paramView.findViewById(R.id.tv_item_comment_body));
			localCommentViewHolder.tagView = ((TextView)paramView.findViewById(R.id.tv_item_comment_tag));
			localCommentViewHolder.avatarView = ((ImageView)paramView.findViewById(R.id.iv_item_comment_avatar));
			paramView.setTag(localCommentViewHolder);
		}else {
			localCommentViewHolder = (CommentViewHolder)paramView.getTag();
		}
		
		Comment comment = (Comment)this.fragment.comments.get(paramInt);
		Date localDate = new Date(comment.time);
		
		String strDate = new SimpleDateFormat("yy-MM-dd HH:mm",
				Locale.getDefault()).format(localDate);
		localCommentViewHolder.dateView.setText(strDate+"");
		localCommentViewHolder.nameView.setText(comment.name+"");
		localCommentViewHolder.bodyView.setText(comment.content+"");
		localCommentViewHolder.tagView.setText(comment.tag+"");
		return paramView;
	}

}
