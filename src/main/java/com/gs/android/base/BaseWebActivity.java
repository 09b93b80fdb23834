package com.gs.android.base;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.web.CustomerServiceJSBridge;

/**
 * Base of the SDK's web screens: pages call back through CustomerServiceJSBridge.
 */
public class BaseWebActivity extends BaseActivity {

    /**
     * Turns on scripts and adds the bridge under the name pages use.
     */
    protected void setUpWebView(WebView webView, CustomerServiceJSBridge bridge) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.addJavascriptInterface(bridge, getString(ResourceUtil.getStringId(this, "gs_string_js_bridge_name")));
    }
}
