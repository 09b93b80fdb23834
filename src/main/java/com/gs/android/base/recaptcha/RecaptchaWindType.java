/*
 * Three recaptcha window sizes; each constant's ordinal follows its declaration order.
 */
package com.gs.android.base.recaptcha;

public enum RecaptchaWindType {
    SMALL,
    MIDDLE,
    MAX
}
