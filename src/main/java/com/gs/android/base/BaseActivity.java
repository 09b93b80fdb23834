package com.gs.android.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of the SDK's screens.
 */
public class BaseActivity extends Activity {
    protected Context mContext;

    /**
     * Set in onDestroy when Android destroys the screen without it finishing itself.
     */
    protected boolean isPassiveKill = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    @Override
    protected void onDestroy() {
        isPassiveKill = !isFinishing();
        super.onDestroy();
    }
}
