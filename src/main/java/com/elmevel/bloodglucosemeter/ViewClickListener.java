package com.elmevel.bloodglucosemeter;

import android.view.View;

/**
 * 点击监听器。
 *
 */
public interface ViewClickListener {
	/**
	 * 点击事件。
	 * @param v 触发点击事件的控件对象。
	 */
	void onViewClick(View v);
}
