/** Stand-in for the shell SDK's product details listener. */
package com.onesdk.android.google.ext.callback;

import com.onesdk.android.google.ext.model.ShellSkuDetailsEntity;

import java.util.ArrayList;

public interface IProductSkuDetailsListener {

    void queryProductSkuDetailsSuccess(ArrayList<ShellSkuDetailsEntity> skuDetails);

    void queryProductSkuDetailsFail(int code, String message);
}
