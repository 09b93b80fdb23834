/** Stand-in for the maker's Facebook share wrapper: hands content to Android's share sheet. */
package com.base.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

/**
 * Sends text or an image URI to the system chooser instead of Facebook; init ignores the
 * application, onSuccess fires when the chooser opens, and onCancel is never called.
 */
public final class FaceBookShare {
    private static final FaceBookShare INSTANCE = new FaceBookShare();
    private static String appId;

    private FaceBookShare() {
    }

    public static void init(Application app, String id) {
        appId = id;
    }

    public static FaceBookShare getInstance() {
        return INSTANCE;
    }

    public void shareToFaceBook(Activity activity, String content, IShare callback) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        share(activity, intent, callback);
    }

    public void shareImageToFaceBook(Activity activity, Uri imageUri, IShare callback) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share(activity, intent, callback);
    }

    private void share(Activity activity, Intent intent, IShare callback) {
        if (appId == null || appId.isEmpty()) {
            callback.onError(new FacebookException("facebook share not initialised"));
            return;
        }
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            callback.onError(new FacebookException("no app can share this"));
            return;
        }
        activity.startActivity(Intent.createChooser(intent, "Share"));
        callback.onSuccess(new Sharer.Result());
    }
}
