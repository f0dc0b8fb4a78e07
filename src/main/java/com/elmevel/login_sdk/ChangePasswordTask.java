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
	private final String passwords[];

	ChangePasswordTask(UpdatePasswordActivity updatepasswordactivity,
			String passwordParams[]) {
		activity = updatepasswordactivity;
		passwords = passwordParams;
	}

	protected void onPreExecute() {
		PromptManager.showProgressDialog(activity.context);
	}

	protected Object doInBackground(Object... params) {
		return requestChangePassword();
	}

	protected void onPostExecute(Object obj) {
		ChangePassword changepassword = (ChangePassword) obj;
		PromptManager.closeProgressDialog();
		Logger.i("UpdatePasswordActivity", (new StringBuilder("result  =  "))
				.append(obj).toString());
		if (changepassword != null
				&& changepassword.getCode() == 0) {
			String checkKey = changepassword.getCheckKey();
			LoginPreferences.getInstance(activity.context).setCheckKey(checkKey);
			PromptManager.showToast(activity.context, "\u4FEE\u6539\u6210\u529F");
			activity.finish();
		} else if (changepassword != null) {
			int code = changepassword.getCode();
			PromptManager.showToast(activity.context,
					(new StringBuilder(
							"\u539F"))
							.append(VerifyUtil.getMsg(code)).toString());
		}
	}

	private ChangePassword requestChangePassword() {
		LoginPost2Api loginpost2api = LoginPost2ApiImpl
				.getInstance(activity.getApplicationContext());
		Object obj = null;
		try {
			obj = loginpost2api.getChangePassword(passwords);
		} catch (JSONException jsonexception) {
			jsonexception.printStackTrace();
		}
		return ((ChangePassword) (obj));
	}
}
