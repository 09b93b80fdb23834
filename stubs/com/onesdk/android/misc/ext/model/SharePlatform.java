/** Stand-in for the shell SDK's share targets. */
package com.onesdk.android.misc.ext.model;

public enum SharePlatform {
    FB,
    TW
}
