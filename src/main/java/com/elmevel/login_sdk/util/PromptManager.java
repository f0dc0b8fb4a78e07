/*
 * Shows short toasts and keeps at most one progress dialog at a time in a static field, so one
 * screen's close call dismisses whatever dialog another opened.
 */
package com.elmevel.login_sdk.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public final class PromptManager {
    private static ProgressDialog progressDialog;

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Developer notes: logged, not shown. */
    public static void showToastTest(Context context, String text) {
        Logger.i("PromptManager", text);
    }

    public static void showProgressDialog(Context context) {
        // Any earlier dialog is dismissed first, so repeated calls never stack dialogs.
        closeProgressDialog();
        progressDialog = ProgressDialog.show(context, null, "请稍候...");
    }

    public static void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
