/*
 * Holds one question row's child views so recycled rows skip the view lookups, and keeps the
 * owning activity.
 */
package com.elmevel.bloodglucosemeter;

import android.widget.ImageView;
import android.widget.TextView;

final class QuestionViewHolder {
    TextView dateView;
    TextView titleView;
    TextView contentView;
    TextView valueView;
    ImageView iconView;
    final QuestionActivity activity;
    QuestionViewHolder(QuestionActivity activity) {
        super();
        this.activity = activity;
    }
}
