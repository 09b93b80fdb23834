/*
 * Reads the app's display label and version name through the package manager.
 */
package com.gs.android.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        CharSequence label = context.getApplicationInfo().loadLabel(pm);
        // A null label becomes "" instead of being passed on.
        return label == null ? "" : label.toString();
    }

    public static String getVersionName(Context context) {
        try {
            // A lookup failure gives "". A null versionName is returned as it is.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
