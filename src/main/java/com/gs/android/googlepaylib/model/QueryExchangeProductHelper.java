/*
 * Finds one-time Google Play purchases that lack an account or profile identifier, asks the pay
 * server which of them were already used, reports the rest to the listener for redemption, and
 * consumes the used ones. Control runs from queryExchangePurchase through the connection callback,
 * the local purchase query, the identifier filter and the server check, and ends in the consume
 * callbacks. Each stage ends the billing connection on its failure or empty path. Server answers
 * are matched back to purchases by the MD5 hash of each purchase token. A counter shared by the
 * consume callbacks closes the connection after the last consume answer.
 */
package com.gs.android.googlepaylib.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.gs.android.base.collection.CollectionApi;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.MD5;
import com.gs.android.base.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryExchangeProductHelper implements PurchasesUpdatedListener {

  private final String TAG = getClass().getSimpleName();
  private final Context mContext;
  private final QueryExchangeProductsListener mQueryExchangeProductsListener;

  private BillingClient billingClient;
  // Consume requests not answered yet; the last answer ends the connection.
  private int pendingConsumes;

  /**
   * Keys of the server result map; each value is read as a list of MD5-hashed purchase tokens.
   */
  public static final String USED = "used";
  public static final String UNUSED = "unused";
  public static final String INVALID = "invalid";



  /**
   * On failure, code 1 means there is nothing to redeem and code 2 means a Google billing error,
   * each with a localized message.
   */
  public interface QueryExchangeProductsListener {

    /**
     * Holds the first product id of each purchase to redeem; it can be empty if none of the
     * returned hashes matches a queried purchase.
     */
    void onQueryExchangeProductsSuccess(List<String> exchangeProducts);

    void onQueryExchangeProductsFail(int code, String message);
  }

  //mQueryExchangeProductsListener通知上层各种状态包括成功失败
  public QueryExchangeProductHelper(Context context, QueryExchangeProductsListener listener) {
    mContext = context;
    mQueryExchangeProductsListener = listener;
  }

  //开启查询和消耗逻辑
  public void queryExchangePurchase() {
    // The client is built once and reused by later calls, but every call starts a new connection;
    // pending purchases must be enabled for one-time products.
    if (billingClient == null) {
      billingClient =
          BillingClient.newBuilder(mContext).enablePendingPurchases(
              PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).setListener(this)
              .build();
    }

    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        LogUtils.d(TAG, "startConnection,code=" + billingResult.getResponseCode());
        // Only a successful setup moves on to querying; any other response code is logged with
        // code 1001 and reported as code 2.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
          queryPurchasesForExchange();
        } else {
          CollectionApi.simpleLogWithAction("query_exchange", false, 1001,
              "google_service_error" + ",google_response_code="
                  + billingResult.getResponseCode());
          if (mQueryExchangeProductsListener != null) {
            mQueryExchangeProductsListener.onQueryExchangeProductsFail(
                2,
                mContext.getString(ResourceUtil.getStringId(mContext,
                    "gs_string_google_service_error")));
          }
        }
      }

      @Override
      public void onBillingServiceDisconnected() {
        // A dropped service connection is only reported as failure code 2; nothing here
        // reconnects.
        CollectionApi.simpleLogWithAction("query_exchange", false, 1002,
            "onBillingServiceDisconnected");
        if (mQueryExchangeProductsListener != null) {
          mQueryExchangeProductsListener.onQueryExchangeProductsFail(
              2,
              mContext.getString(ResourceUtil.getStringId(mContext,
                  "gs_string_google_service_error")));
        }
      }
    });
  }

  //查询本地订单
  private void queryPurchasesForExchange() {
    // Only in-app (one-time) purchases are queried; subscriptions are never checked.
    QueryPurchasesParams params =
        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP)
            .build();
    billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
      @Override
      public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
          LogUtils.d(TAG, "getPurchases size:" + (list == null ? "null" : list.size()));
          // A null list despite an OK code is treated as a service error, not as "no orders".
          if (list == null) {
            CollectionApi.simpleLogWithAction("query_exchange", false, 1003,
                "google_service_error");
            if (mQueryExchangeProductsListener != null) {
              mQueryExchangeProductsListener.onQueryExchangeProductsFail(
                  2, mContext.getString(
                      ResourceUtil.getStringId(mContext, "gs_string_google_service_error")));
            }
            endConnection();
            return;
          }

          // An empty list and a list with nothing to check both report code 1; only the log codes
          // 1004 and 1005 tell them apart.
          if (list.size() == 0) {
            CollectionApi.simpleLogWithAction("query_exchange", false, 1004, "no_orders");
            if (mQueryExchangeProductsListener != null) {
              mQueryExchangeProductsListener.onQueryExchangeProductsFail(
                  1, mContext.getString(
                      ResourceUtil.getStringId(mContext, "gs_string_no_redeem_orders")));
            }
            endConnection();
            return;
          }
          List<Purchase> checkList = getCheckPurchaseList(list);
          if (checkList.isEmpty()) {
            CollectionApi.simpleLogWithAction("query_exchange", false, 1005,
                "no_exchange_orders");
            if (mQueryExchangeProductsListener != null) {
              mQueryExchangeProductsListener.onQueryExchangeProductsFail(
                  1, mContext.getString(
                      ResourceUtil.getStringId(mContext, "gs_string_no_redeem_orders")));
            }
            endConnection();
            return;
          }
          // The connection stays open here; the server check or the consume callbacks close it.
          checkQueryExchangeProduct(checkList);

        } else {
          CollectionApi.simpleLogWithAction("query_exchange", false,
              result.getResponseCode(), "google_service_error");
          if (mQueryExchangeProductsListener != null) {
            mQueryExchangeProductsListener.onQueryExchangeProductsFail(
                2,
                mContext.getString(ResourceUtil.getStringId(mContext,
                    "gs_string_google_service_error")));
          }
          endConnection();
        }
      }
    });
  }

  //从订单列表中筛选没有账号标识的订单
  private List<Purchase> getCheckPurchaseList(List<Purchase> list) {
    List<Purchase> purchases = new ArrayList<>();
    for (Purchase purchase : list) {
      LogUtils.d(TAG, "getPurchases item:" + purchase.getOriginalJson());
      LogUtils.d(TAG, "google_order_id:" + purchase.getOrderId());
      LogUtils.d(TAG, "developer_payload:" + purchase.getDeveloperPayload());
      LogUtils.d(TAG, "origin_json:" + purchase.getOriginalJson());
      //缺少账号标识或资料标识的订单需要检查
      if (purchase.getAccountIdentifiers() == null || (
          TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedAccountId())
              || TextUtils.isEmpty(
              purchase.getAccountIdentifiers().getObfuscatedProfileId()))) {
        // A purchase is kept when its identifiers object is null or when either id is empty. For
        // example, a set account id with an empty profile id still qualifies.
        purchases.add(purchase);
      }
    }
    return purchases;
  }

  //将订单提交服务端校验：未使用和无效的订单通知上层兑换，已使用的订单在本地消耗
  //请求失败时，所有订单都通知上层兑换
  @SuppressWarnings("unchecked")
  private void checkQueryExchangeProduct(List<Purchase> purchasesList) {
    List<String> allPurchasesProducts = new ArrayList<>();
    JSONArray jsonArray = new JSONArray();
    Map<String, Purchase> purchasesByToken = new HashMap<>();
    for (Purchase purchase : purchasesList) {
      String purchaseToken = purchase.getPurchaseToken();
      // Keyed by hash because the server lists return hashed tokens; a repeated token would
      // overwrite the earlier entry.
      purchasesByToken.put(MD5.hash(purchaseToken), purchase);
      // Only the first product id of each purchase is reported, so a multi-product purchase
      // contributes one id.
      if (!purchase.getProducts().isEmpty()) {
        allPurchasesProducts.add(purchase.getProducts().get(0));
      }
      try {
        JSONObject purchaseObj = new JSONObject();
        purchaseObj.put("googleData", purchase.getOriginalJson());
        // The original JSON is stored as a string value, not as a nested object, and the signature
        // is URL-encoded.
        purchaseObj.put("googleSign", Uri.encode(purchase.getSignature()));
        jsonArray.put(purchaseObj);
      } catch (JSONException e) {
        // A purchase whose JSON object fails to build is left out of the request but stays in both
        // the hash map and the product list.
        e.printStackTrace();
      }
    }

    //发送校验请求
    Map<String, String> params = new HashMap<>();
    params.put("google_data", jsonArray.toString());
    NetworkUtil.execute(Host.payHost, "/gapi/client/google.pay.check", params, true,
        new BasicHttpCallback() {
          @Override
          public void onRequestSuccess(Map<String, Object> resultMap) {
            // A missing key or a non-list value becomes an empty list, so an empty response counts
            // as "nothing to redeem, nothing to consume".
            List<String> usedList = object2List(resultMap.get(USED)); //已经用过，则消耗
            List<String> unUsedList = object2List(resultMap.get(UNUSED)); //未用过，需要兑换
            List<String> invalidList = object2List(resultMap.get(INVALID));//需要兑换
            CollectionApi.simpleLogWithAction("query_exchange", true, 1007,
                "check_exchange_orders_success, usedList size is "
                    + usedList.size() + "unUsedList size is " + unUsedList.size()
                    + "invalidList size is " + invalidList.size());
            //1)订单未使用或无效，告知上层进行兑换
            //2)订单已经使用过，消耗
            List<String> exchangeTokenList = new ArrayList<>();
            exchangeTokenList.addAll(unUsedList);
            exchangeTokenList.addAll(invalidList);
            // Unused and invalid hashes are both redeemed. For example, unused [a], invalid [b],
            // used [c] reports the products of a and b and then consumes c.
            if (!exchangeTokenList.isEmpty()) {
              // With no listener, nothing is reported, but consumption below still runs.
              if (mQueryExchangeProductsListener != null) {
                CollectionApi.simpleLogWithAction("query_exchange", true, 1008,
                    "query_exchange_orders_success" + ",size is "
                        + exchangeTokenList.size());
                List<String> exchangeProducts = new ArrayList<>();
                for (String val : exchangeTokenList) {
                  // Hashes the server returns that match no queried purchase are skipped silently.
                  Purchase purchase = purchasesByToken.get(val);
                  if (purchase != null && !purchase.getProducts().isEmpty()) {
                    exchangeProducts.add(purchase.getProducts().get(0));
                  }
                }
                mQueryExchangeProductsListener.onQueryExchangeProductsSuccess(exchangeProducts);
              }
            } else {
              CollectionApi.simpleLogWithAction("query_exchange", false, 1009,
                  "no_exchange_orders");
              if (mQueryExchangeProductsListener != null) {
                mQueryExchangeProductsListener.onQueryExchangeProductsFail(
                    1, mContext.getString(
                        ResourceUtil.getStringId(mContext, "gs_string_no_redeem_orders")));
              }
            }
            // The connection is closed here only when nothing is to be consumed; otherwise the
            // last consume callback closes it.
            if (!usedList.isEmpty()) {
              for (String val : usedList) {
                Purchase purchase = purchasesByToken.get(val);
                if (purchase != null) {
                  // Raised once per consume request so that each callback's decrement pairs with
                  // one increment.
                  pendingConsumes++;
                  consumePurchase(purchase);
                }
              }
            } else {
              endConnection();
            }
          }

          @Override
          public void onRequestFailed(int code, String message,
              Map<String, Object> resultMap) {
            if (mQueryExchangeProductsListener != null) {
              CollectionApi.simpleLogWithAction("query_exchange", true, 1010,
                  "check_exchange_orders_failed, code = " + code + ",message = " + message
                      + ".query_exchange_orders_success,size is "
                      + allPurchasesProducts.size());
              // When the check request fails, every checked purchase is reported for redemption,
              // including any already used, and nothing is consumed.
              mQueryExchangeProductsListener.onQueryExchangeProductsSuccess(
                  allPurchasesProducts); //所有单都要补单
            }
            endConnection();
          }
        });
  }

  /**
   * Turns a result value into a string list; null or a non-list gives an empty list, and each
   * element is cast to String.
   */
  private List<String> object2List(Object value) {
    List<String> resultList = new ArrayList<>();
    if (value instanceof List<?>) {
      for (String val : (List<String>) value) {
        resultList.add(val);
      }
    }
    return resultList;
  }

  private void consumePurchase(Purchase purchase) {
    //根据purchaseToken消费掉商品，谷歌会寻找传进来的token， 验证并消耗掉
    ConsumeParams consumeParams =
        ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

    //consumePurchase结果返回
    ConsumeResponseListener listener = new ConsumeResponseListener() {
      @Override
      public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        LogUtils.d(TAG, "onConsumeResponse,code=" + billingResult.getResponseCode());
        // The consume outcome is only logged; success and failure both count down below.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
          CollectionApi.simpleLogWithAction("query_exchange", true, 1011,
              "consume_exchange_orders_success");
        } else {
          CollectionApi.simpleLogWithAction("query_exchange", true, 1012,
              "consume_exchange_orders_fail, code = " + billingResult.getResponseCode()
                  + " message = " + billingResult.getDebugMessage());
        }
        // For example, two used purchases raise the counter to 2; the first answer drops it to 1
        // and the second to 0, which ends the connection.
        if (--pendingConsumes == 0) {
          endConnection();
        }
      }
    };

    LogUtils.d(TAG, "consumePurchase,start consume");
    billingClient.consumeAsync(consumeParams, listener);
  }


  /**
   * Does nothing when no client was built; otherwise it closes the connection opened by
   * queryExchangePurchase.
   */
  private void endConnection() {
    if (billingClient != null) {
      billingClient.endConnection();
    }
  }

  /**
   * Purchases delivered through update callbacks are ignored; this flow reads purchases only by
   * querying.
   */
  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    //仅为了实现接口
  }
}
