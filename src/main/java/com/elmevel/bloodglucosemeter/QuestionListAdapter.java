/*
 * List adapter that shows the activity's comments, one row each, with time, title, content and
 * value. Rows are recycled: a holder keeps the row's child views and is stored in the row's tag,
 * so finding views happens only once per inflated row. The count is read from activity.comments on
 * each call, so the list must change on the UI thread before the adapter is told about it.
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

final class QuestionListAdapter extends BaseAdapter {

    final QuestionActivity activity;

    QuestionListAdapter(QuestionActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.comments.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the comment; callers needing the comment must index
        // activity.comments.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuestionViewHolder holder;
        // A new row is inflated and its views looked up only when there is no recycled view;
        // otherwise the holder comes back from the tag.
        if (convertView == null) {
            holder = new QuestionViewHolder(activity);
            convertView = View.inflate(activity.context, R.layout.layout_item_question, null);
            holder.dateView = (TextView) convertView.findViewById(R.id.text_date);
            holder.titleView = (TextView) convertView.findViewById(R.id.text_title);
            holder.contentView = (TextView) convertView.findViewById(R.id.text_content);
            holder.valueView = (TextView) convertView.findViewById(R.id.text_value);
            holder.iconView = (ImageView) convertView.findViewById(R.id.image_icon);

            // The tag is what lets the else branch below recover the holder.
            convertView.setTag(holder);
        } else {
            holder = (QuestionViewHolder) convertView.getTag();
        }

        final Comment comment = (Comment) activity.comments.get(position);
        // comment.time is treated as epoch milliseconds and shown as year-month-day and
        // hours:minutes in the default locale.
        Date date = new Date(comment.time);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm", Locale.getDefault());
        String dateString = dateFormat.format(date);
        holder.dateView.setText(dateString + "");
        // Appending "" turns any value into text, so a null field is shown as the word null.
        holder.titleView.setText(comment.title + "");
        holder.contentView.setText(comment.content + "");
        holder.valueView.setText(comment.value + "");

        return convertView;
    }
}
