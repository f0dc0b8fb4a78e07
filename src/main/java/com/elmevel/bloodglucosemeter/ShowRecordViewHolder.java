/*
 * Caches one record row's child views, looked up once at inflation and reused when the row is
 * recycled, plus the owning fragment.
 */
package com.elmevel.bloodglucosemeter;

import android.widget.ImageView;
import android.widget.TextView;

final class ShowRecordViewHolder {
    TextView dateText;
    TextView timeText;
    TextView typeText;
    TextView unitText;
    TextView valueText;
    TextView statusText;
    ImageView statusIcon;
    ImageView moodIcon;
    final ShowFragment fragment;
    
    ShowRecordViewHolder(ShowFragment fragment) {
        super();
        this.fragment = fragment;
    }
}
