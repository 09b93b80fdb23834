/*
 * Gives channel SDK adapters a base that implements ISdk with empty lifecycle, account, payment
 * and agreement methods, so a subclass overrides only what its SDK needs. Four ISdk methods are
 * left abstract here: firebaseTrackEvent, appsflyerTrackEven, shareImg and openUserCenter. Each
 * instance holds the activity from construction until onDestroy, plus its own payment state.
 * onStop and onResume work together to tell a subclass whether the current resume came back from
 * the background.
 */
package com.bilibili.trickcal;

import android.content.Intent;
import android.os.Bundle;

public abstract class ASdk implements ISdk {
    /**
     * Per instance and starting at NONE; ASdk never changes it, subclasses move it through a
     * purchase.
     */
    protected       PayState    mPayState       = PayState.NONE;
    /**
     * This is static, so the init state is shared by every instance. Sdk.initialize skips
     * GameSDK.init once it is INIT_SUC, and each new Sdk resets it.
     */
    public static   SdkState    mSdkState       = SdkState.NONE;
    protected       MainActivity mMainActivity  = null;
    /**
     * Set by onStop and read once by the next onResume, which copies it into mIsFromBackground and
     * then clears it.
     */
    private         boolean     mInBackground   = false;
    /**
     * True only from an onResume that follows an onStop, until the next onResume or onStop. A pause
     * without a stop never sets it.
     */
    protected       boolean     mIsFromBackground = false;


    public enum PayState
    {
        NONE,
        PAYING,
        SUC,
        FAIL,
        ERROR,
        EXCEPTION,
        DISCARD
    }

    public enum SdkState
    {
        NONE,
        INITING,
        INIT_SUC,
        INIT_FAIL
    }

    /**
     * Rejecting null here means subclass code may use mMainActivity without a check until
     * onDestroy clears it.
     */
    public ASdk(MainActivity activity)
    {
        if (null == activity)
        {
            throw new NullPointerException("MainActivity MUST BE NOT NULL");
        }
        else
        {
            mMainActivity   = activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        // Copy before clearing, or the flag would always read false. Example: onStop then onResume
        // gives true; a second onResume with no stop in between gives false.
        mIsFromBackground = mInBackground;
        mInBackground = false;
    }

    @Override
    public void onStop(){
        mInBackground = true;
        mIsFromBackground = false;
    }

    @Override
    public void onDestroy() {
        // Subclasses that still need the activity while being destroyed must use it before calling
        // this.
        mMainActivity = null;
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void initialize() {}


    @Override
    public void login() {

    }

    @Override
    public void logout() {
    }

    @Override
    public void exitGame() {

    }
    @Override
    public void sdkExit() {

    }

    @Override
    public void createRole(String roleId, String roleName, String roleLevel) {

    }


    @Override
    public void notifyZone(String zoneId, String zoneName, String roleId, int roleLevel) {
    }

    @Override
    public void pay(String payInfo) {
    }

    @Override
    public void closeAccountWithUserInfo(String playerInfo) {
    }

    @Override
    public void levelUp(int buildingid, String playerInfo) {
        return;
    }

    /**
     * The base default is null; a subclass decides whether to return a real id.
     */
    @Override
    public String getChannelId(){
        return null;
    }

    @Override
    public String getSdkDeviceId() {
        return null;
    }

    @Override
    public void showAgreementWithLicence() {

    }

    @Override
    public void showAgreementWithPrivacy() {

    }

}
