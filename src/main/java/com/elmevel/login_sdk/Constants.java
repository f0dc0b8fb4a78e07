/*
 * Shared values that implementing classes use by bare name. Each service endpoint appends its path
 * to SERVER_URL, which ends in a slash, and the avatar path is fixed when the interface is first
 * loaded.
 */
package com.elmevel.login_sdk;

import android.os.Environment;

/** Paths and the maker's server addresses. */
public interface Constants {
    String AVATAR_PATH = Environment.getExternalStorageDirectory() + "/elmevel/avatar.jpg";
    String SERVER_URL = "http://www.vendor.example/bloc/";
    String CHANGE_PASSWORD_URL = SERVER_URL + "user/changePassword";
    String FIND_PASSWORD_URL = SERVER_URL + "user/findPassword";
    String EXPERT_COMMENTS_URL = SERVER_URL + "expert/comments";
}
