/** Stand-in for the shell SDK's error. */
package com.onesdk.android.baselib.model;

public class OneSDKError {
    private final int errorCode;
    private final String errorMessage;

    public OneSDKError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
