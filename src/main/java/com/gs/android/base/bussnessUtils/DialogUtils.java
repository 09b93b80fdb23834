/*
 * Process-wide holder of at most one progress dialog. createProgress dismisses any current dialog
 * before showing a new one over the given activity. closeProgressDialog dismisses the dialog if it
 * is showing and always forgets it.
 */
package com.gs.android.base.bussnessUtils;

import android.app.Activity;

import com.gs.android.base.web.WebCommonProgressDialog;

/**
 * One progress spinner at a time over an SDK screen.
 */
public class DialogUtils {
    private static final DialogUtils instance = new DialogUtils();
    private WebCommonProgressDialog progressDialog;

    public static DialogUtils getInstance() {
        return instance;
    }

    public void createProgress(Activity activity) {
        closeProgressDialog();
        progressDialog = new WebCommonProgressDialog(activity, false);
        progressDialog.show();
    }

    public void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
