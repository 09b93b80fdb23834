/*
 * Receives bind info as a Bundle, or a failure code and message.
 */
package com.gs.android.base.interfaces;

import android.os.Bundle;

public interface IUserBindInforCallback {

    void onSuccess(Bundle bindInfo);

    void onFailed(int code, String message);
}
