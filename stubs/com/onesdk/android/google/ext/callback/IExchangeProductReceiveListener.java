/** Stand-in for the shell SDK's exchange receive listener type; the platform receives it and calls nothing on it. */
package com.onesdk.android.google.ext.callback;

public interface IExchangeProductReceiveListener {
}
