package com.elmevel.login_sdk;

import android.view.View;
import android.widget.Button;

import com.elmevel.login_sdk.ui.BottomPopupWindow;

class AvatarClickListener implements
        android.view.View.OnClickListener {

    final UpdateAvatarActivity activity;

    AvatarClickListener(UpdateAvatarActivity updateavataractivity) {
        activity = updateavataractivity;
    }

    public void onClick(View view) {
        activity.hideSoftInputFromWindow();
        activity.avatarImageView.setTag(new Object());
        BottomPopupWindow bottompopupwindow = new BottomPopupWindow(activity);
        Button button = bottompopupwindow.addButton(R.drawable.login_selector_btn_white, activity.getString(R.string.login_choose_photo));
        button.setId(R.id.login_openGalleryButton);
        button.setOnClickListener(activity.popupClickListener);
        Button button1 = bottompopupwindow.addButton(R.drawable.login_selector_btn_white, activity.getString(R.string.login_take_photo));
        button1.setId(R.id.login_openCameraButton);
        button1.setOnClickListener(activity.popupClickListener);
        bottompopupwindow.addCancelButton(R.drawable.login_selector_btn_white, activity.getString(R.string.login_cancel));
        bottompopupwindow.showPopupWindow(activity.findViewById(R.id.avatarLinearLayout));
        activity.popupWindow = bottompopupwindow;
    }
}
