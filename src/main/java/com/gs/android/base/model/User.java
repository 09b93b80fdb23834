/*
 * Immutable account built from a response map by the keys uid, mid, username, access_token and
 * login_type.
 */
package com.gs.android.base.model;

import java.util.Map;

/**
 * The signed-in account, as the sign-in server returned it.
 */
public class User {
    private final String uid;
    private final String mid;
    private final String uName;
    private final String accessKey;
    private final String loginType;

    public User(Map<String, Object> data) {
        // String.valueOf turns a missing key into the text null rather than a null reference, so
        // callers cannot test these getters for null.
        this.uid = String.valueOf(data.get("uid"));
        this.mid = String.valueOf(data.get("mid"));
        this.uName = String.valueOf(data.get("username"));
        this.accessKey = String.valueOf(data.get("access_token"));
        this.loginType = String.valueOf(data.get("login_type"));
    }

    public String getUid() {
        return uid;
    }

    public String getMid() {
        return mid;
    }

    public String getuName() {
        return uName;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getLoginType() {
        return loginType;
    }
}
