package com.elmevel.bloodglucosemeter.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A vertical list that lays out every item of its adapter, for use inside a ScrollView. Each item
 * carries its position as tag for the click listener.
 */
public class LinearLayoutForListView extends LinearLayout {

    private View emptyView;
    private OnClickListener itemClickListener;

    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setOnItemClickListener(OnClickListener listener) {
        this.itemClickListener = listener;
    }

    /** Rebuilds the items from adapter, spacingPx apart. */
    public void setAdapter(BaseAdapter adapter, int spacingPx) {
        removeAllViews();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View item = adapter.getView(i, null, this);
            item.setTag(i);
            item.setOnClickListener(itemClickListener);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = i == 0 ? 0 : spacingPx;
            addView(item, params);
        }
        if (emptyView != null) {
            emptyView.setVisibility(count == 0 ? VISIBLE : GONE);
        }
    }
}
