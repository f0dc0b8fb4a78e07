/*
 * Lets a logged-in user set a new password or open password recovery. onCreate wires the confirm
 * button and the recovery link to this activity's onClick, which also closes the screen for either
 * title item. On confirm, both entries must pass VerifyUtil.checkPassword. Each is then MD5-hashed
 * and handed to ChangePasswordTask with the stored device id, user id and check key; otherwise a
 * toast reports the bad format.
 */
package com.elmevel.login_sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elmevel.login_sdk.util.DrawableFactory;
import com.elmevel.login_sdk.util.MD5Util;
import com.elmevel.login_sdk.util.PromptManager;
import com.elmevel.login_sdk.util.VerifyUtil;

public class UpdatePasswordActivity extends BaseActivity implements
		View.OnClickListener {
	Context context;

	private EditText passwordEditText;

	private EditText confirmPasswordEditText;

	private Button registerOkButton;

	private TextView findPasswordView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.login_account_update_password);
		setTitleItems(getString(R.string.login_return), null, getResources()
				.getDrawable(R.drawable.login_ic_return), null);
		setOnTitleItemClickListener(this);

		setContentView(R.layout.login_activity_update_password);
		context = this;

		passwordEditText = (EditText) findViewById(R.id.login_passwordEditText);
		confirmPasswordEditText = (EditText) findViewById(R.id.login_confirmPasswordEditText);

		registerOkButton = (Button) findViewById(R.id.login_registerOKButton);
		findPasswordView = (TextView) findViewById(R.id.login_findPasswordButton);

		registerOkButton.setOnClickListener(this);
		findPasswordView.setOnClickListener(this);
		// The confirm button's background is set through DrawableFactory at runtime, after the
		// click listener is attached.
		DrawableFactory.getInstance(this).setButtonDrawable(registerOkButton);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.login_slide_top_in,
				R.anim.login_slide_bottom_out);
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.login_itemLeftTextView) {
			finish();
		} else if (id == R.id.login_itemRightTextView) {
			finish();
		}
		// 找回密码
		else if (id == R.id.login_findPasswordButton) {
			Intent intent = new Intent(context, FindPasswordActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.login_slide_right_in,
					R.anim.login_slide_left_out);
		} else if (id == R.id.login_registerOKButton) {

			String pw1 = passwordEditText.getText().toString();
			String pw2 = confirmPasswordEditText.getText().toString();

			if (VerifyUtil.checkPassword(pw1) && VerifyUtil.checkPassword(pw2)) {
				// Only hex digests reach the task; the plain-text values are replaced here before
				// the array is built.
				pw1 = MD5Util.md5Hex(pw1);
				pw2 = MD5Util.md5Hex(pw2);
				String userid =  LoginPreferences.getInstance(context).getUserId();
				String ckey =  LoginPreferences.getInstance(context).getCheckKey();
				// The task gets its values in this order: device id, user id, check key,
				// new-password hash, confirm hash.
				String[] checkPw = new String[] { LoginPreferences.getInstance(context).getDeviceId(), userid, ckey, pw1, pw2 };
				new ChangePasswordTask(this, checkPw).execute(new Void[0]);

			} else {
				PromptManager.showToast(context, "密码格式不正确");
			}
			// This runs on both the valid and the bad-format path, so the keyboard closes either
			// way.
			hideSoftInputFromWindow();
		}

	}
}
