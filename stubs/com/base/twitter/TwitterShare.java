/** Stand-in for the maker's Twitter share wrapper: hands content to Android's share sheet. */
package com.base.twitter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

public final class TwitterShare {
    private static final TwitterShare INSTANCE = new TwitterShare();
    private static String key;
    private static String secret;

    private TwitterShare() {
    }

    public static void initTwitter(Application app, String consumerKey, String consumerSecret) {
        key = consumerKey;
        secret = consumerSecret;
    }

    public static TwitterShare getInstance() {
        return INSTANCE;
    }

    public void shareTwitterContent(Activity activity, String text, IShare callback) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        share(activity, intent, callback);
    }

    public void shareTwitterImage(Activity activity, String message, Uri uri, IShare callback) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share(activity, intent, callback);
    }

    private void share(Activity activity, Intent intent, IShare callback) {
        if (key == null || key.isEmpty() || secret == null || secret.isEmpty()) {
            callback.authFailure();
            return;
        }
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            callback.failure();
            return;
        }
        activity.startActivity(Intent.createChooser(intent, "Share"));
        callback.success();
    }
}
