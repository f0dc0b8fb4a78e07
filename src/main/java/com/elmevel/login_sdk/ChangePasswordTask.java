/*
 * Runs one password change against the login service off the main thread, with a progress dialog
 * shown meanwhile. On code 0 it stores the returned check key and closes the password screen. On
 * any other code it toasts that code's message. When the call gave no answer, because of a network
 * failure or a parse error, it only closes the dialog.
 */
package com.elmevel.login_sdk;

import android.os.AsyncTask;

import com.elmevel.login_sdk.api.ChangePassword;
import com.elmevel.login_sdk.api.LoginPost2Api;
import com.elmevel.login_sdk.api.impl.LoginPost2ApiImpl;
import com.elmevel.login_sdk.util.Logger;
import com.elmevel.login_sdk.util.PromptManager;
import com.elmevel.login_sdk.util.VerifyUtil;

import org.json.JSONException;

class ChangePasswordTask extends
		AsyncTask {

	final UpdatePasswordActivity activity;
	/**
	 * Passed unchanged to the service call, in the order its interface lists: device id, user id,
	 * check key, current and new password hashes.
	 */
	private final String passwords[];

	ChangePasswordTask(UpdatePasswordActivity activity,
			String passwordParams[]) {
		this.activity = activity;
		passwords = passwordParams;
	}

	protected void onPreExecute() {
		PromptManager.showProgressDialog(activity.context);
	}

	protected Object doInBackground(Object... params) {
		return requestChangePassword();
	}

	protected void onPostExecute(Object obj) {
		ChangePassword changePassword = (ChangePassword) obj;
		PromptManager.closeProgressDialog();
		// Logs only the code, because ChangePassword's text form leaves out the check key.
		Logger.i("UpdatePasswordActivity", (new StringBuilder("result  =  "))
				.append(obj).toString());
		if (changePassword != null
				&& changePassword.getCode() == 0) {
			String checkKey = changePassword.getCheckKey();
			LoginPreferences.getInstance(activity.context).setCheckKey(checkKey);
			PromptManager.showToast(activity.context, "\u4FEE\u6539\u6210\u529F");
			activity.finish();
		} else if (changePassword != null) {
			int code = changePassword.getCode();
			PromptManager.showToast(activity.context,
					(new StringBuilder(
							"\u539F"))
							.append(VerifyUtil.getMsg(code)).toString());
		}
	}

	private ChangePassword requestChangePassword() {
		LoginPost2Api loginApi = LoginPost2ApiImpl
				.getInstance(activity.getApplicationContext());
		ChangePassword changePassword = null;
		try {
			changePassword = loginApi.getChangePassword(passwords);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return changePassword;
	}
}
