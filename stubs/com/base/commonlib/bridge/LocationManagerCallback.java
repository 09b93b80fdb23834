/** Stand-in for the maker's location bridge callback. */
package com.base.commonlib.bridge;

import android.os.Bundle;

public interface LocationManagerCallback {
    void onLocationResult(Bundle result);

    void onLocationFailed(int code, String message);
}
