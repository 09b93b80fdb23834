/** Stand-in for the shell SDK's order list listener type; the platform receives it and calls nothing on it. */
package com.onesdk.android.main.shell.callback;

public interface OrderListListener {
}
