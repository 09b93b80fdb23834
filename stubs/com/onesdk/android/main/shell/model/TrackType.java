/** Stand-in for the shell SDK's tracking targets. */
package com.onesdk.android.main.shell.model;

public enum TrackType {
    DEFAULT,
    FIREBASE,
    APPSFLYER
}
