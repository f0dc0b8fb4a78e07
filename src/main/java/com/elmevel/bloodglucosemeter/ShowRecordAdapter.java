/*
 * List adapter for the fragment's displayRecords. Each row shows the date and time split apart, a
 * type name, the unit, the glucose value in the current unit, a level indicator, and a mood icon
 * with text. Rows are recycled through a ShowRecordViewHolder kept in the view's tag. The unit
 * setting is read again for each row, so a unit change shows on the next redraw.
 */
package com.elmevel.bloodglucosemeter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevel.bloodglucosemeter.models.MeasureRecord;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class ShowRecordAdapter extends BaseAdapter {
    
    final ShowFragment fragment;
    
    ShowRecordAdapter(ShowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before any records are
        // loaded.
        return fragment.displayRecords == null ? 0 : fragment.displayRecords.size();
    }

    @Override
    public Object getItem(int position) {
        // The position is returned in place of the record.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ShowRecordViewHolder holder;
        // Inflate and look up views only for a new row; recycled rows reuse the holder from the
        // tag.
        if (convertView == null) {
            holder = new ShowRecordViewHolder(fragment);
            convertView = View.inflate(fragment.activityContext, R.layout.layout_item_record, null);
            holder.dateText = (TextView) convertView.findViewById(R.id.text_date);
            holder.timeText = (TextView) convertView.findViewById(R.id.text_time);
            holder.typeText = (TextView) convertView.findViewById(R.id.text_type);
            holder.unitText = (TextView) convertView.findViewById(R.id.text_unit);
            holder.valueText = (TextView) convertView.findViewById(R.id.text_glucose_value);
            holder.statusText = (TextView) convertView.findViewById(R.id.text_status);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.image_status);
            holder.moodIcon = (ImageView) convertView.findViewById(R.id.image_mood);
            convertView.setTag(holder);
        } else {
            holder = (ShowRecordViewHolder) convertView.getTag();
        }
        MeasureRecord record = (MeasureRecord) fragment.displayRecords.get(position);
        Date date = new Date(record.time);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm", Locale.getDefault());
        // The pattern has exactly one space, so splitting yields two parts: the date in yy-MM-dd
        // and the time in HH:mm.
        String[] dateString = dateFormat.format(date).split(" ");
        holder.dateText.setText(dateString[0]);
        holder.timeText.setText(dateString[1]);
        holder.typeText.setText(fragment.getTypeName(record.mode));

        int unit = SettingsStore.getInstance(fragment.activityContext).getUnit();
        // The label text is edited in place, so a recycled row switches unit strings correctly in
        // either direction.
        holder.unitText.setText(unit == 0 ? holder.unitText.getText().toString().replace("mmol/l", "mg/dl") : holder.unitText.getText().toString().replace("mg/dl", "mmol/l"));
        // unit 0 is mg/dl; otherwise the value is converted to mmol/l
        holder.valueText.setText(unit == 0 ? String.valueOf(record.glucose) : new DecimalFormat("0.0").format(record.glucose / 18.0F));
        // The level decides the indicator drawable.
        holder.statusIcon.setBackground(ShowFragment.getIndicatorDrawable(fragment, record.level));
        int mood = record.mood;
        // The mood decides both the icon and the status text below.
        holder.moodIcon.setBackground(ShowFragment.getStatusDrawable(fragment, mood));
        holder.statusText.setText(fragment.getStatusName(mood));

        return convertView;
    }
}
