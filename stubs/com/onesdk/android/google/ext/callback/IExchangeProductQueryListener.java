/** Stand-in for the shell SDK's exchange query listener type; the platform receives it and calls nothing on it. */
package com.onesdk.android.google.ext.callback;

public interface IExchangeProductQueryListener {
}
