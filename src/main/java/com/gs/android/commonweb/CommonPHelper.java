/*
 * Decides whether the web cashier may be offered for a payment. setQuerySKUProductId stores a
 * product id. syncProductSwitch then checks the CommonWP feature flag and looks that product up
 * through GoogleSkuHelper. The currency of the result is sent to the pay server, and its answer
 * fills the static currency, pay area and can-pay fields. canPay combines the flag with that
 * stored answer, and WebCommonActivity reads sCurrency and sPayArea when it builds its page
 * parameters.
 */
package com.gs.android.commonweb;

import android.text.TextUtils;

import com.gs.android.base.config.GameModel;
import com.gs.android.base.featureflags.FeatureFlagsManager;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.SimpleHttpCallback;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.googlepaylib.GoogleSkuHelper;
import com.gs.android.googlepaylib.QuerySkuDetailListener;

import java.util.HashMap;
import java.util.Map;

public class CommonPHelper {
    /**
     * sCurrency and sPayArea are written only from a non-null pay info response, so they keep
     * older values across later syncs.
     */
    public static String sCurrency = "";
    public static String sPayArea = "";
    public static String sProductId = "";
    public static Boolean sCanPay = false;

    /**
     * 请求开关，查询商品是否存在
     */
    public static void syncProductSwitch() {
        // Reset first, so canPay returns false while the lookup is in flight and after any early
        // return or failure below. The currency and area fields are not reset here.
        sCanPay = false;
        if (GameModel.getApplicationContext() == null) {
            return;
        }

        GoogleTrack.trackData("syncProductSwitch", 0, "start syncProductSwitch");
        if (!FeatureFlagsManager.getInstance().isCommonWPSwitchOn()) {
            GoogleTrack.trackData("syncProductSwitch", 0, "CommonWPSwitch is off");
            return;
        }

        // This must follow setQuerySKUProductId; without a stored id no lookup is made and sCanPay
        // stays false.
        if (TextUtils.isEmpty(sProductId)) {
            GoogleTrack.trackData("syncProductSwitch", 0, "productId is empty");
            return;
        }

        querySkuDetails();
    }

    /**
     * 查询商品是否存在
     */
    private static void querySkuDetails() {
        // A new helper is built on each call from the application context, which syncProductSwitch
        // has already checked is non-null.
        GoogleSkuHelper googleSkuHelper = new GoogleSkuHelper(GameModel.getApplicationContext());
        googleSkuHelper.querySkuDetail(sProductId, false, new QuerySkuDetailListener() {
            @Override
            public void onQuerySkuSuccess(String productId, long price, String currency) {
                GoogleTrack.trackData("syncProductSwitch", 0, "onQuerySkuSuccess price: " + price + ", currency: " + currency);
                // Only the currency from the SKU lookup is passed on; the price is just tracked
                // and productId is dropped.
                fetchPmentInfo(currency);
            }

            @Override
            public void onQuerySkuFailed() {
                LogUtils.d("GooglePayServiceImpl", "onQuerySkuFailed");
                GoogleTrack.trackData("syncProductSwitch", 0, "onQuerySkuFailed");
            }
        });
    }

    /**
     * 查询该币种是否能够支付
     */
    private static void fetchPmentInfo(String currency) {
        HashMap<String, String> map = new HashMap<>();
        map.put("currency", currency);
        // Sends the currency to the /papi/client/pay/info path on the pay host, and the response
        // is parsed into CommonPDataEntity.
        NetworkUtil.execute(Host.payHost, "/papi/client/pay/info", map, new SimpleHttpCallback<CommonPDataEntity>(CommonPDataEntity.class) {
            @Override
            public void onRequestSuccess(CommonPDataEntity data) {
                if (data != null) {
                    GoogleTrack.trackData("syncProductSwitch", 0,
                            "onRequestSuccess payArea: " + data.getPayArea() + ", canPay: " + data.isCanPay() + ", currency: " + data.getCurrency());
                    sPayArea = data.getPayArea();
                    sCurrency = data.getCurrency();
                    sCanPay = data.isCanPay();
                } else {
                    GoogleTrack.trackData("syncProductSwitch", 0, "onRequestSuccess data is null");
                }
            }

            @Override
            public void onRequestFailed(int code, String message, Map<String, Object> errMap) {
                LogUtils.d("GooglePayServiceImpl", "onRequestFailed code:" + code + ",message:" + message);
                GoogleTrack.trackData("syncProductSwitch", code, "onRequestFailed message: " + message);
            }
        });
    }

    /**
     * 传递productId
     */
    public static void setQuerySKUProductId(String productId) {
        GoogleTrack.trackData("setQuerySKUProductId", 0, "setQuerySKUProductId: " + productId);
        sProductId = productId;
    }

    /**
     * 是否能够唤起支付
     */
    public static boolean canPay() {
        boolean isSwitchOn = FeatureFlagsManager.getInstance().isCommonWPSwitchOn();

        GoogleTrack.trackData("query_can_pay", 0, "isCanPay: " + sCanPay + ", isSwitchOn: " + isSwitchOn);

        // Both conditions must hold, so turning the flag off disables the cashier at once, even
        // when an earlier sync stored true.
        return isSwitchOn && sCanPay;
    }
}
