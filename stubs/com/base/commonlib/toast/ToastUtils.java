/** Stand-in for the maker's toast helper: shows a short Android Toast on the main thread. */
package com.base.commonlib.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * showToast is skipped until init runs; other threads post to the main looper.
 */
public final class ToastUtils {
    private static Context appContext;

    private ToastUtils() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void showToast(String text) {
        Context context = appContext;
        if (context == null) {
            return;
        }
        Runnable show = () -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
