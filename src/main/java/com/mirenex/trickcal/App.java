/*
 * Application subclass that forwards attachBaseContext and onCreate to the OneSDK singleton, each
 * only after the superclass step has run.
 */
package com.mirenex.trickcal;

import android.content.Context;

import com.ano.gshell.AnoApplication;
import com.onesdk.android.main.shell.OneSDK;

public class App extends AnoApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        OneSDK.getInstance().attachBaseContext(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        OneSDK.getInstance().onApplicationCreated(this);
    }
}
