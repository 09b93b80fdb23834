/*
 * Adapts OneSDK payment and product requests to the GameSDK singleton. pay builds a CommonPayData
 * from an OrderInfo and starts a purchase with server, order and pay-type details. The other
 * methods forward only their plain arguments, and manageSub and queryProductSkuDetails also pass
 * the Activity on. queryProductSkuDetails converts the OneSDK pay type to GameSDK's enum with a
 * different default than pay.
 */
package com.game.platform9626.stub;

import android.app.Activity;

import com.gs.android.GameSDK;
import com.gs.android.base.pay.CommonPayData;
import com.gs.android.pay.GpPayType;
import com.onesdk.android.baselib.model.PayType;
import com.onesdk.android.google.ext.callback.IExchangeProductQueryListener;
import com.onesdk.android.google.ext.callback.IExchangeProductReceiveListener;
import com.onesdk.android.main.shell.callback.OrderListListener;
import com.onesdk.android.main.shell.callback.PayListener;
import com.onesdk.android.main.shell.model.OrderInfo;

import java.util.ArrayList;

/**
 *<br> ================================================
 *<br> 描    述：支付实现
 *<br> ================================================
 */
public class ChargerImpl {

    public void pay(Activity activity, OrderInfo orderInfo, PayListener payListener) {

        // The amount is passed twice: divided by 100 as a float, and unchanged. For an amount of
        // 499 the float is 4.99 and the second value stays 499. The *1f makes the division
        // floating point, so 499/100 does not truncate to 4.
        CommonPayData commonPayData = new CommonPayData(orderInfo.getProductId(), orderInfo.getProductName(), orderInfo.getAmount()*1f/100, orderInfo.getAmount(),
                orderInfo.getGameMoney(), orderInfo.getOrderSign());
        // Only PayType.SUBS maps to GpPayType.SUBS. Every other pay type, including null, is sent
        // as INAPP.
        GameSDK.getInstance().pay(orderInfo.getCpServerId(), orderInfo.getCpServerName(), orderInfo.getOutTradeNo(),
                commonPayData, orderInfo.getNotifyUrl(), orderInfo.getExtensionInfo(), orderInfo.getPayType() == PayType.SUBS ? GpPayType.SUBS : GpPayType.INAPP);
    }

    public void manageSub(Activity activity, String productId) {
        GameSDK.getInstance().manageSub(activity, productId);
    }

    public void queryHistoryOrders(Activity activity, int type, int pageNumber, String productType, OrderListListener orderListListener) {
        GameSDK.getInstance().queryHistoryOrders(type, pageNumber, productType);
    }

    public void queryExchangeProducts(Activity activity, IExchangeProductQueryListener exchangeProductQueryListener) {
        GameSDK.getInstance().queryExchangeProducts();
    }

    public void receiveExchangeProduct(Activity activity, String pid, String cpServerId, String cpRoleId, String cpRoleName, String cpExt1, String cpExt2, IExchangeProductReceiveListener exchangeProductReceiveListener) {
        GameSDK.getInstance().receiveExchangeProduct(pid, cpServerId, cpRoleId, cpRoleName, cpExt1, cpExt2);
    }

    public void queryProductSkuDetails(Activity activity, ArrayList<String> productIds, PayType payType) {
        // This is the reverse default of pay: only PayType.INAPP becomes INAPP, and any other
        // value, including null, is queried as SUBS.
        GpPayType gpPayType = (payType == PayType.INAPP ? GpPayType.INAPP : GpPayType.SUBS);
        GameSDK.getInstance().queryProductSkuDetails(activity, productIds, gpPayType);

    }
}
