/*
 * Sends the typed account to the service's password reset on a background task and toasts what
 * comes back. The title items and the OK button share one click handler.
 */
package com.elmevel.login_sdk;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elmevel.login_sdk.api.impl.LoginPost2ApiImpl;
import com.elmevel.login_sdk.util.PromptManager;

import org.json.JSONException;

/** Asks the login service to reset the password of the account typed in, and shows its answer. */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText accountEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.login_find_password);
        setTitleItems(getString(R.string.login_return), null, getResources().getDrawable(R.drawable.login_ic_return), null);
        setOnTitleItemClickListener(this);
        setContentView(R.layout.login_activity_find_password);
        accountEditText = (EditText) findViewById(R.id.login_accountEditText);
        findViewById(R.id.login_findPasswordOKButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any view but the OK button closes the screen: the left return item, and the right item,
        // which stays hidden because it has neither text nor icon.
        if (v.getId() != R.id.login_findPasswordOKButton) {
            finish();
            return;
        }
        // Read on the main thread before the task starts, since the background method must not
        // touch the view.
        final String account = accountEditText.getText().toString();
        PromptManager.showProgressDialog(this);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return LoginPost2ApiImpl.getInstance(getApplicationContext()).getFindPassword(account);
                } catch (JSONException e) {
                    // A parse failure is reported like a network failure, since both arrive here
                    // as null.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String message) {
                PromptManager.closeProgressDialog();
                PromptManager.showToast(FindPasswordActivity.this,
                        message == null ? getString(R.string.login_network_error) : message);
            }
        }.execute();
    }
}
