/** Stand-in for the shell SDK's resource helper: a string resource by name, "" when missing. */
package com.game.sdk.utils;

import android.content.Context;

public class UniResourceUtils {

    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
