package com.gs.android.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * Base of the SDK's dialogs: no title bar, the look comes from the given style.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
