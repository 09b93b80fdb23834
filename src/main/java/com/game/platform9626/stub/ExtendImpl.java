/*
 * Forwards assorted extra features to the GameSDK singleton: agreement, privacy and terms screens,
 * the device id, questionnaires, notices, reCAPTCHA, zone notification and role creation. Most
 * methods pass their arguments straight through. showRecaptcha converts between the OneSDK and
 * GameSDK window-size enums and callback shapes. notifyZone adds a server name read from app
 * resources.
 */
package com.game.platform9626.stub;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.game.sdk.utils.UniResourceUtils;
import com.gs.android.GameSDK;
import com.gs.android.base.recaptcha.RecaptchaResultCallBack;
import com.gs.android.base.recaptcha.RecaptchaWindType;
import com.onesdk.android.baselib.callback.OneSDKListener;
import com.onesdk.android.baselib.model.OneSDKError;
import com.onesdk.android.misc.ext.model.GameRecaptchaWindType;

public class ExtendImpl {
    public void showUserAgreement(Context context, int actionType) {
        GameSDK.getInstance().showUserAgreement(actionType);
    }

    public void showPrivacyPolicy(Context context, int actionType) {
        GameSDK.getInstance().showPrivacyPolicy(actionType);
    }

    public void showGameTerms(Activity activity) {
        GameSDK.getInstance().showGameTerms();
    }

    public String getUDID(Context context) {
        return GameSDK.getInstance().getUDID();
    }

    public void questionnaire(String questionnaireId, String orderNo) {
        GameSDK.getInstance().questionnaire(questionnaireId, orderNo);
    }

    public void showNotice(String noticeId) {
        GameSDK.getInstance().showNotice(noticeId);
    }

    public void showRecaptcha(String action, GameRecaptchaWindType windType, OneSDKListener listener) {
        // SMALL is the default, so a null windType, or any value other than MIDDLE or MAX, yields
        // a SMALL window.
        RecaptchaWindType recaptchaWindType = RecaptchaWindType.SMALL;
        if (windType == GameRecaptchaWindType.MIDDLE) {
            recaptchaWindType = RecaptchaWindType.MIDDLE;
        }
        if (windType == GameRecaptchaWindType.MAX) {
            recaptchaWindType = RecaptchaWindType.MAX;
        }
        GameSDK.getInstance().recaptcha(action, recaptchaWindType, new RecaptchaResultCallBack() {
            @Override
            public void onSuccess(String s) {
                if (listener != null) {
                    Bundle extraData = new Bundle();
                    // A successful check is reported as a Bundle whose "ticket" key holds the
                    // string GameSDK returned.
                    extraData.putString("ticket", s);
                    listener.onSuccess(extraData);
                }
            }

            @Override
            public void onFail() {
                if (listener != null) {
                    // The GameSDK failure callback carries no detail, so every failure is reported
                    // with the fixed code -1 and message "fail".
                    listener.onFailed(new OneSDKError(-1, "fail"));
                }
            }
        });
    }

    public void notifyZone(Activity activity, String zoneId, String zoneName, String roleId, String totalRecharge) {
        // The server name comes from the string resource named "servername", looked up through the
        // Activity rather than taken from the arguments. It is passed to GameSDK ahead of the zone
        // fields.
        String serverName = UniResourceUtils.getString(activity, "servername");
        GameSDK.getInstance().notifyZone(serverName, zoneId, zoneName, roleId, totalRecharge);
    }


    public void createRole(Activity activity, String roleId, String roleName, String serverId, String serverName) {
        GameSDK.getInstance().createRole(roleId, roleName, serverId, serverName);
    }
}
