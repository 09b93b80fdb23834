/*
 * Defines what the activity needs from a channel SDK adapter: lifecycle calls forwarded from the
 * activity, then account, role, tracking, payment, agreement and sharing requests. Only
 * getSdkDeviceId and getChannelId return a value; in the shown implementation the other requests
 * report back through messages to Unity, not through return values.
 */
package com.bilibili.trickcal;

import android.content.Intent;
import android.os.Bundle;

/**
 * 渠道商SDK接口。
 */
public interface ISdk
{
    // 生命周期
    void onCreate(Bundle savedInstanceState);
    void onNewIntent(Intent intent);
    void onPause();
    void onResume();
    void onStop();
    void onDestroy();
    void onSaveInstanceState(Bundle savedInstanceState);
    void onRestoreInstanceState(Bundle savedInstanceState);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onRestart();
    void onStart();
    /**
     * SDK初始化。
     */
    void initialize();
    void logout();
    void closeAccountWithUserInfo(String jsonString);
    void notifyZone(String zoneId, String zoneName, String roleId, int roleLevel);
    /**
     * roleLevel is a String here, while notifyZone takes an int.
     */
    void createRole(String roleId, String roleName, String roleLevel);
    void firebaseTrackEvent(String eventId);
    void appsflyerTrackEven(String eventId);
    void levelUp(int buildingid, String playerInfo);

    void login();
    void exitGame();

    void sdkExit();

    /**
     * 支付，payInfo为JSON格式的支付信息。
     */
    void pay(String payInfo);

    String getSdkDeviceId();

    void showAgreementWithLicence();
    void showAgreementWithPrivacy();

    void shareImg(String json_title, String json_text, String json_img, String json_other);
    void openUserCenter(String roleId, String roleName);

    String getChannelId();

}
