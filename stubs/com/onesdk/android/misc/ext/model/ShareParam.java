/** Stand-in for the shell SDK's share content: a text and an optional link. */
package com.onesdk.android.misc.ext.model;

import android.net.Uri;

public class ShareParam {
    private final String content;
    private final Uri targetUri;

    public ShareParam(String content, Uri targetUri) {
        this.content = content;
        this.targetUri = targetUri;
    }

    public String getContent() {
        return content;
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
