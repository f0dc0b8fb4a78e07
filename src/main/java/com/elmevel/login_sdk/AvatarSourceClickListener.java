/*
 * Handles the two avatar source buttons by view id. The camera button starts an image capture that
 * writes to AVATAR_PATH, and the gallery button starts a pick of any image type. After starting
 * either one, it closes the popup if it is open. Any other id does nothing.
 */
package com.elmevel.login_sdk;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.elmevel.login_sdk.util.PromptManager;

import java.io.File;

/** 按钮的点击事件监听 */
class AvatarSourceClickListener implements View.OnClickListener {

    final UpdateAvatarActivity activity;

    Intent intent;

    AvatarSourceClickListener(UpdateAvatarActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.login_openCameraButton) {
            // Shows a short toast first, then builds a new intent. The intent field is overwritten
            // on every click.
            PromptManager.showToastTest(activity.context, "\u6253\u5F00\u7167\u76F8\u673A");
            // 意图跳转至照相机界面
            intent = new Intent();
            intent.setAction("android.media.action.IMAGE_CAPTURE");
            intent.addCategory("android.intent.category.DEFAULT");
            // 设置拍照后的图片路径
            intent.putExtra("output", Uri.fromFile(new File(UpdateAvatarActivity.AVATAR_PATH)));
            // 开启照相机界面
            activity.startActivityForResult(intent, 1);
            // popupWindow is null until AvatarClickListener has stored one, hence the check.
            if ((activity.popupWindow != null) && (activity.popupWindow.isShowing())) {
                activity.popupWindow.cancelPopupWindow();
            }
        } else if (id == R.id.login_openGalleryButton) {
            PromptManager.showToastTest(activity.context, "\u6253\u5F00\u56FE\u5E93");
            // 意图跳转至图库界面
            intent = new Intent();
            intent.setAction("android.intent.action.PICK");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setType("image/*");
            activity.startActivityForResult(intent, 2);
            if ((activity.popupWindow != null) && (activity.popupWindow.isShowing())) {
                activity.popupWindow.cancelPopupWindow();
            }
        }
    }
}
