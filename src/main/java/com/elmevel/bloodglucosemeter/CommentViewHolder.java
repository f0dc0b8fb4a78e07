/*
 * Caches one comment row's child views so CommentAdapter can reuse rows without repeated
 * findViewById lookups.
 */
package com.elmevel.bloodglucosemeter;

import android.widget.ImageView;
import android.widget.TextView;

final class CommentViewHolder {

	final ExpertFragment fragment;
	TextView dateView;
	TextView nameView;
	TextView bodyView;
	TextView tagView;
	ImageView avatarView;
	
	CommentViewHolder(ExpertFragment fragment) {
		this.fragment = fragment;
	}
}
