/** Stand-in for the shell SDK's pay type. */
package com.onesdk.android.baselib.model;

public enum PayType {
    INAPP,
    SUBS
}
