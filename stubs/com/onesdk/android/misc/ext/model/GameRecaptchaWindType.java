/** Stand-in for the shell SDK's recaptcha window sizes. */
package com.onesdk.android.misc.ext.model;

public enum GameRecaptchaWindType {
    SMALL,
    MIDDLE,
    MAX
}
