/** Stand-in for the shell SDK's share listener type; the platform receives it and calls nothing on it. */
package com.onesdk.android.misc.ext.callback;

public interface ShareResultListener {
}
