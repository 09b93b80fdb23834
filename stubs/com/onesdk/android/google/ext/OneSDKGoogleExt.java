/** Stand-in for the shell SDK's Google extension: routes to the platform's ChargerImpl. */
package com.onesdk.android.google.ext;

import android.app.Activity;

import com.game.platform9626.stub.ChargerImpl;
import com.onesdk.android.baselib.model.PayType;
import com.onesdk.android.google.ext.callback.IProductSkuDetailsListener;

import java.util.ArrayList;

public class OneSDKGoogleExt {
    private static final OneSDKGoogleExt instance = new OneSDKGoogleExt();
    private final ChargerImpl charger = new ChargerImpl();
    private IProductSkuDetailsListener productSkuDetailsListener;

    public static OneSDKGoogleExt getInstance() {
        return instance;
    }

    public void queryProductSkuDetails(Activity activity, ArrayList<String> productIds, PayType payType, IProductSkuDetailsListener listener) {
        productSkuDetailsListener = listener;
        charger.queryProductSkuDetails(activity, productIds, payType);
    }

    public IProductSkuDetailsListener getProductSkuDetailsListener() {
        return productSkuDetailsListener;
    }
}
