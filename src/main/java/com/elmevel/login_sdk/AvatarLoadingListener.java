/*
 * Image loading callback for a remote avatar. Once loading completes, the bitmap is written to
 * UpdateAvatarActivity.AVATAR_PATH, the path is logged and the image is shown. Start, failure and
 * cancel do nothing, so the avatar view keeps its current image.
 */
package com.elmevel.login_sdk;

import android.graphics.Bitmap;
import android.view.View;

import com.elmevel.login_sdk.util.ImageHelper;
import com.elmevel.login_sdk.util.Logger;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class AvatarLoadingListener implements
        ImageLoadingListener {

    final UpdateAvatarActivity activity;

    AvatarLoadingListener(UpdateAvatarActivity activity) {
        this.activity = activity;
    }

    public void onLoadingStarted(String imageUri, View view) {
    }

    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        // Written to the same file the camera is told to fill, so later code finds a remote avatar
        // at that one path.
        ImageHelper.getFileFromBytes(ImageHelper.Bitmap2Bytes(bitmap), UpdateAvatarActivity.AVATAR_PATH);
        Logger.i("UpdateAvatarActivity", (new StringBuilder("从第三方平台下载图片的本地地址: ")).append(UpdateAvatarActivity.AVATAR_PATH).toString());
        activity.avatarImageView.setImageBitmap(bitmap);
    }

    public void onLoadingCancelled(String imageUri, View view) {
    }
}
