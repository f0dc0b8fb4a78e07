/*
 * Feeds ExpertFragment's comments list to a list view, one row per comment. The list belongs to
 * the fragment, so getCount and getView read it live and the view has to be told to refresh after
 * the list changes. Rows are inflated once and reused, with CommentViewHolder caching each row's
 * child views in the row's tag.
 */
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
	
	CommentAdapter(ExpertFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final int getCount() {
		return this.fragment.comments.size();
	}
	@Override
	public final Object getItem(int position) {
		return Integer.valueOf(position);
	}
	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView,
			ViewGroup parent) {
		CommentViewHolder holder;
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// views are looked up once; a recycled row returns its cached holder from the tag.
		if (convertView==null) {
			holder = new CommentViewHolder(this.fragment);
			convertView = View.inflate(this.fragment.context, R.layout.listitem_comment,null);
			holder.dateView = ((TextView)convertView.findViewById(R.id.tv_item_comment_date));
			holder.nameView = ((TextView)convertView.findViewById(R.id.tv_item_comment_name));
			holder.bodyView = ((TextView)convertView.findViewById(R.id.tv_item_comment_body));
			holder.tagView = ((TextView)convertView.findViewById(R.id.tv_item_comment_tag));
			holder.avatarView = ((ImageView)convertView.findViewById(R.id.iv_item_comment_avatar));
			convertView.setTag(holder);
		}else {
			holder = (CommentViewHolder)convertView.getTag();
		}
		
		Comment comment = (Comment)this.fragment.comments.get(position);
		// Comment.time is taken as milliseconds since the epoch and shown as two-digit year,
		// month, day and 24-hour time in the device's default locale and time zone.
		Date date = new Date(comment.time);
		
		String strDate = new SimpleDateFormat("yy-MM-dd HH:mm",
				Locale.getDefault()).format(date);
		// Appending "" turns each value into a String, so a null field appears as the text null.
		holder.dateView.setText(strDate+"");
		holder.nameView.setText(comment.name+"");
		holder.bodyView.setText(comment.content+"");
		holder.tagView.setText(comment.tag+"");
		return convertView;
	}

}
