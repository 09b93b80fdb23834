/*
 * A dialog with no title that holds only a spinner. The caller decides whether back cancels it,
 * and touches outside it do not.
 */
package com.gs.android.base.web;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner shown while a page loads.
 */
public class WebCommonProgressDialog extends Dialog {

    public WebCommonProgressDialog(Activity activity, boolean cancelable) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(activity));
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
    }
}
