/**
 * Stand-in for the maker's router: a path starts the app's activity that declares it in the
 * manifest as <meta-data android:name="route" android:value="<path>"/>.
 */
package com.base.router.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public final class Router {
    private static final String TAG = "Router";
    private static final Router INSTANCE = new Router();
    private static Context appContext;

    private Router() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Router getInstance() {
        return INSTANCE;
    }

    public Postcard build(String path) {
        return new Postcard(path);
    }

    public static final class Postcard {
        private final String path;
        private final Bundle extras = new Bundle();

        Postcard(String path) {
            this.path = path;
        }

        public Postcard withBundle(String key, Bundle value) {
            extras.putBundle(key, value);
            return this;
        }

        public Postcard withBoolean(String key, boolean value) {
            extras.putBoolean(key, value);
            return this;
        }

        public void navigation() {
            Context context = appContext;
            if (context == null) {
                Log.w(TAG, "Router not initialised, cannot open " + path);
                return;
            }
            ActivityInfo target = null;
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                        PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                for (ActivityInfo activity : info.activities == null ? new ActivityInfo[0] : info.activities) {
                    if (activity.metaData != null && path.equals(activity.metaData.getString("route"))) {
                        target = activity;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "cannot read the manifest", e);
            }
            if (target == null) {
                Log.w(TAG, "no route for " + path);
                return;
            }
            Intent intent = new Intent().setComponent(new ComponentName(target.packageName, target.name));
            intent.putExtras(extras);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
