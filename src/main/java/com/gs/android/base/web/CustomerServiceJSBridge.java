/*
 * Exposes methods that page JavaScript in a WebView can call, forwarding them to the host Activity
 * or to one of two callback interfaces. The constructor used decides which calls have an effect.
 * Payment and page-parameter calls reach JsBridgeCallBack, while recaptcha and SDK-info calls
 * reach SimpleJsBridgeCallBack; whichever callback is not supplied stays null and its methods do
 * nothing. closeWeb and addImage act on the Activity directly, and addImage's outcomes come back
 * to the Activity under the request codes.
 */
package com.gs.android.base.web;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;

import com.base.commonlib.toast.ToastUtils;
import com.gs.android.base.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class CustomerServiceJSBridge {

    private final Activity mActivity;

    /**
     * These are request codes 1000 and 1001. The host Activity must match them in onActivityResult
     * and onRequestPermissionsResult to receive the chosen image or the permission answer.
     */
    public static final int REQUEST_CODE_CHOOSE_IMAGE = 0x03E8;
    public static final int REQUEST_CODE_READ_PERMISSION = 0x03E9;


    private JsBridgeCallBack mJsBridgeCallBack = null;
    private SimpleJsBridgeCallBack mSimpleJsBridgeCallBack = null;

    public CustomerServiceJSBridge(Activity activity) {
        this.mActivity = activity;
    }

    public CustomerServiceJSBridge(Activity activity, SimpleJsBridgeCallBack simpleJsBridgeCallBack) {

        this.mActivity = activity;
        this.mSimpleJsBridgeCallBack = simpleJsBridgeCallBack;

    }

    public CustomerServiceJSBridge(Activity activity, JsBridgeCallBack payJsBridgeCallBack) {

        this.mActivity = activity;
        this.mJsBridgeCallBack = payJsBridgeCallBack;

    }



    @JavascriptInterface
    public void onPayResponse(int resultCode, String orderInfo) {

        if (mJsBridgeCallBack != null) {
            mJsBridgeCallBack.onPayResponse(resultCode, orderInfo);
        }

    }

    @JavascriptInterface
    public void onAddOrderSuccess(String orderInfo) {

        if (mJsBridgeCallBack != null) {
            mJsBridgeCallBack.onAddOrderSuccess(orderInfo);
        }

    }

    @JavascriptInterface
    public void onShowCloseButton(boolean isShow) {

        if (mJsBridgeCallBack != null) {
            mJsBridgeCallBack.onShowCloseButton(isShow);
        }

    }

    @JavascriptInterface
    public void onGetParams() {

        if (mJsBridgeCallBack != null) {
            mJsBridgeCallBack.onGetParams();
        }

    }

    /**
     * 关闭当前web页面
     */
    @JavascriptInterface
    public void closeWeb() {
        // Skips finish when the page asks to close while the Activity is already finishing.
        if (this.mActivity != null && !this.mActivity.isFinishing()) {
            this.mActivity.finish();
        }
    }


    //用户选择图片
    @JavascriptInterface
    public void addImage() {

        // Without read permission, the user is told why and asked for it. This call does not open
        // the picker afterwards.
        if (this.mActivity.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                android.os.Process.myPid(), android.os.Process.myUid())
                != PackageManager.PERMISSION_GRANTED) {

            String needPermission = mActivity.getString(ResourceUtil.getStringId(mActivity, "gs_string_need_sdcard_permission"));
            ToastUtils.showToast(needPermission);

            List<String> needAcquirePermissionList = new ArrayList<>();
            needAcquirePermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (!needAcquirePermissionList.isEmpty()) {
                String[] permissions = needAcquirePermissionList.toArray(
                        new String[needAcquirePermissionList.size()]);
                this.mActivity.requestPermissions(permissions, REQUEST_CODE_READ_PERMISSION);
            }

        } else {
            // ACTION_GET_CONTENT with CATEGORY_OPENABLE limits choices to images whose content can
            // be opened as a stream. The pick is delivered with REQUEST_CODE_CHOOSE_IMAGE.
            Intent target = new Intent(Intent.ACTION_GET_CONTENT);
            target.addCategory(Intent.CATEGORY_OPENABLE);
            target.setType("image/*");
            Intent intent = Intent.createChooser(target, "Image Chooser");
            this.mActivity.startActivityForResult(intent, REQUEST_CODE_CHOOSE_IMAGE);

        }

    }

    @JavascriptInterface
    public void recaptchaSuccess(String responseText) {

        if (mSimpleJsBridgeCallBack != null) {
            mSimpleJsBridgeCallBack.recaptchaSuccess(responseText);
        }

    }

    @JavascriptInterface
    public void recaptchaCancel() {

        if (mSimpleJsBridgeCallBack != null) {
            mSimpleJsBridgeCallBack.recaptchaCancel();
        }

    }

    @JavascriptInterface
    public void onGetSDKInfo() {

        if (mSimpleJsBridgeCallBack != null) {
            mSimpleJsBridgeCallBack.onGetSDKInfo();
        }

    }

}
