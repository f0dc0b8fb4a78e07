/*
 * Edits the stored height and weight. The fields start with the stored values, the right title
 * item saves and closes, and the left one closes without saving.
 */
package com.elmevel.login_sdk;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elmevel.login_sdk.util.PromptManager;

/** A new user's height (cm) and weight (kg), the step after the profile. */
public class UpdateStatureActivity extends BaseActivity implements View.OnClickListener {

    private EditText heightEditText;
    private EditText weightEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.login_account_update_stature);
        setTitleItems(getString(R.string.login_return), null, getResources().getDrawable(R.drawable.login_ic_return),
                getString(R.string.login_save));
        setOnTitleItemClickListener(this);
        setContentView(R.layout.login_activity_update_stature);
        heightEditText = (EditText) findViewById(R.id.login_heightEditText);
        weightEditText = (EditText) findViewById(R.id.login_weightEditText);
        LoginPreferences preferences = LoginPreferences.getInstance(this);
        // A stored 0 means never set, so the field is left empty rather than showing 0.
        if (preferences.getBodyHeight() > 0) {
            heightEditText.setText(String.valueOf(preferences.getBodyHeight()));
        }
        if (preferences.getBodyWeight() > 0) {
            weightEditText.setText(String.valueOf(preferences.getBodyWeight()));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the right (save) item enters this branch; the left return item falls through to
        // finish.
        if (v.getId() == R.id.login_itemRightTextView) {
            String height = heightEditText.getText().toString();
            String weight = weightEditText.getText().toString();
            // Both values are needed: with either one empty, the screen stays open after the toast
            // and nothing is stored.
            if (TextUtils.isEmpty(height) || TextUtils.isEmpty(weight)) {
                PromptManager.showToast(this, getString(R.string.login_stature_empty));
                return;
            }
            // Text such as 172 becomes the stored int 172, which onCreate reads back next time.
            LoginPreferences.getInstance(this).setBodyHeight(Integer.parseInt(height));
            LoginPreferences.getInstance(this).setBodyWeight(Integer.parseInt(weight));
        }
        finish();
    }
}
