/*
 * Marks the avatar screen's nick field on each click by giving it a new tag object, so its tag is
 * non-null after any click.
 */
package com.elmevel.login_sdk;

import android.view.View;

/** 设置昵称事件监听 */
class NickClickListener implements View.OnClickListener {

    final UpdateAvatarActivity activity;

    NickClickListener(UpdateAvatarActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.nickEditText.setTag(new Object());
    }
}
