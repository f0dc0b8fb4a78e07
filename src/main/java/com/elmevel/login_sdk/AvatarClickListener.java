/*
 * Opens the avatar source menu. It hides the soft keyboard, then builds a BottomPopupWindow with
 * gallery and camera buttons. Their ids are what AvatarSourceClickListener dispatches on, and both
 * share activity.popupClickListener. The window is stored on the activity so the chosen action can
 * close it.
 */
package com.elmevel.login_sdk;

import android.view.View;
import android.widget.Button;

import com.elmevel.login_sdk.ui.BottomPopupWindow;

class AvatarClickListener implements
        android.view.View.OnClickListener {

    final UpdateAvatarActivity activity;

    AvatarClickListener(UpdateAvatarActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.hideSoftInputFromWindow();
        activity.avatarImageView.setTag(new Object());
        BottomPopupWindow popupWindow = new BottomPopupWindow(activity);
        Button galleryButton = popupWindow.addButton(R.drawable.login_selector_btn_white, activity.getString(R.string.login_choose_photo));
        galleryButton.setId(R.id.login_openGalleryButton);
        galleryButton.setOnClickListener(activity.popupClickListener);
        Button cameraButton = popupWindow.addButton(R.drawable.login_selector_btn_white, activity.getString(R.string.login_take_photo));
        cameraButton.setId(R.id.login_openCameraButton);
        cameraButton.setOnClickListener(activity.popupClickListener);
        popupWindow.addCancelButton(R.drawable.login_selector_btn_white, activity.getString(R.string.login_cancel));
        popupWindow.showPopupWindow(activity.findViewById(R.id.avatarLinearLayout));
        // Kept on the activity because the source listener checks this field and closes the window
        // after it starts the camera or gallery.
        activity.popupWindow = popupWindow;
    }
}
