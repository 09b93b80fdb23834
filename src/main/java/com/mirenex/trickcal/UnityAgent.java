/*
 * Bridges a Unity game and the native SDK layer held by MainActivity. Callers reach the agent
 * through getInstance. Each instance method checks that the activity and its getSdk() object exist
 * before forwarding the call, and the getters return an empty string when either is missing.
 * Results flow the other way through SendMessageToUnity, which packs a message type, a status code
 * and a data string into JSON and delivers it to the Unity object UnityPlayerAgent. The agent must
 * be constructed with the MainActivity before getInstance returns anything but null.
 */
package com.mirenex.trickcal;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityAgent {
	/**
	 * Returns whichever agent was constructed last, or null before the first construction.
	 */
	public static UnityAgent getInstance() {
		return m_mainAgent;
	}

	private static UnityAgent m_mainAgent;

	private static final String TAG = "UnityAgent";

	private MainActivity m_activity;

	/**
	 * Registers itself as the shared instance and rejects a null activity with
	 * NullPointerException. It then runs Init, so SDK initialisation starts as soon as the agent
	 * exists.
	 */
	public UnityAgent(MainActivity activity) {
		m_mainAgent = this;
		if (activity == null) {
			throw new NullPointerException("MainActivity MUST BE NOT NULL");
		}
		this.m_activity = activity;
		Init();
	}

	/**
	 * Init is also called from the constructor, and each further call forwards another Init to the
	 * SDK object.
	 */
	public void Init() {
		if (this.m_activity != null && this.m_activity.getSdk() != null) {
			this.m_activity.getSdk().Init();
		}
	}

	public void DebugLog(String msg){
		Log.d(TAG, msg);
	}
	//BASIC
	public void login(String serverId, String serverName) {
		if (this.m_activity != null && this.m_activity.getSdk() != null) {
			this.m_activity.getSdk().login(serverId, serverName);
		}
	}

	public void logout() {
		// Unlike the other forwarding methods, logout calls MainActivity directly, without the
		// getSdk() guard.
		m_activity.logout();
	}

	public void createRole(String roleId, String roleName, String roleLevel) {
		if (this.m_activity != null && this.m_activity.getSdk() != null) {
			this.m_activity.getSdk().createRole(roleId, roleName, roleLevel);
		}
	}

	public void closeAccountWithUserInfo(String gpgsuid) {

	}

	public void levelUp(int i, String s) {

	}

	public void updateCSUserInfo(String roleId, String roleName) {
		if (this.m_activity != null && this.m_activity.getSdk() != null) {
			this.m_activity.getSdk().updateCSUserInfo(roleId, roleName);
		}
	}

	public void CheckUserRedDotInformation() {
		if (this.m_activity != null && this.m_activity.getSdk() != null) {
			this.m_activity.getSdk().CheckUserRedDotInformation();
		}
	}

	public void notifyZone(String delveLevel, String roleName, String characterName, int characterLevel) {
		if (this.m_activity != null && this.m_activity.getSdk() != null) {
			this.m_activity.getSdk().notifyZone(delveLevel, roleName, characterName, characterLevel);
		}
	}

	//SDK
	public void pay(final String productId) {
		if (this.m_activity != null && this.m_activity.getSdk() != null) {
			this.m_activity.getSdk().pay(productId);
		}
	}

	/**
	 * When the activity or SDK object is unavailable, the fallback is an empty string rather than
	 * null.
	 */
	public String getDeviceId() {
		if (this.m_activity != null && this.m_activity.getSdk() != null) {
			return this.m_activity.getSdk().getSdkDeviceId();
		}
		return "";
	}

	//ADDITION
	public void showLicense() {
		if (this.m_activity != null && this.m_activity.getSdk() != null) {
			this.m_activity.getSdk().showAgreementWithLicence();
		}
	}
	public void showPrivacy() {
		if (this.m_activity != null && this.m_activity.getSdk() != null) {
			this.m_activity.getSdk().showAgreementWithPrivacy();
		}
	}

	//USERCENTER
	public void openUserCenter(String roleId, String roleName) {
		if (this.m_activity != null && this.m_activity.getSdk() != null) {
			this.m_activity.getSdk().openUserCenter(roleId, roleName);
		}
	}

	//Analytics
	public void appsflyerTrackEvent(String eventName, String eventValue) {
		if (this.m_activity != null && this.m_activity.getSdk() != null) {
			this.m_activity.getSdk().appsflyerTrackEvent(eventName, eventValue);
		}
	}

	public void firebaseTrackEvent(String eventName, String eventValue) {
		if (this.m_activity != null && this.m_activity.getSdk() != null) {
			this.m_activity.getSdk().firebaseTrackEvent(eventName, eventValue);
		}
	}

	/**
	 * Any JSONException from the SDK call is caught and ignored, so this method does not propagate
	 * it despite the throws clause.
	 */
	public void trackEvent(String eventName, String eventJson) throws JSONException {
		try {
			if (this.m_activity != null && this.m_activity.getSdk() != null) {
				this.m_activity.getSdk().trackEvent(eventName, eventJson);
			}
		} catch (JSONException ignored) {

		}
	}

	public void triggerScreenMonitor(String triggerName, int triggerCount, String extraJson) {
		if (this.m_activity != null && this.m_activity.getSdk() != null) {
			this.m_activity.getSdk().triggerScreenMonitor(triggerName, triggerCount, extraJson);
		}
	}

	public String getGlobalChannelId() {
		if (this.m_activity != null && this.m_activity.getSdk() != null) {
			return this.m_activity.getSdk().getGlobalChannelId();
		}
		return "";
	}

	public String getAreaId() {
		if (this.m_activity != null && this.m_activity.getSdk() != null) {
			return this.m_activity.getSdk().getAreaId();
		}
		return "";
	}

	public String getBrandId() {
		if (this.m_activity != null && this.m_activity.getSdk() != null) {
			return this.m_activity.getSdk().getBrandId();
		}
		return "";
	}

	//UNITY
	public static final String SDK_LIMIT = "Sdk_Limit";
	public static final String SDK_INITED = "Sdk_Inited";
	public static final String LOGIN_RESULT = "Login_result";
	public static final String PAY_RESULT = "Pay_result";
	public static final String CLOUD_DOWNLOAD_INFO = "Cloud_Download_Info";
	public static final String CLOUD_UPLOAD_INFO = "Cloud_Upload_Info";
	public static final String CLOUD_ARCHIVEID = "Cloud_ArchiveID";
	public static final String LOCATION_INFO = "Location_info";
	public static final String CURRENCY_RESULT = "Currency_result";

	public static final String ACCOUNT_INVALID = "Account_invalid";
	public static final String ACCOUNT_DELETE = "Account_Delete";
	public static final String SHOW_EXIT_GAME = "Show_Exit_Game";
	public static final String BACK_TO_TITLE = "Back_To_Title";
	public static final int SUCCESS = 0;
	public static final int FAILED = 1;
	public static final int CANCEL = 2;
// 接收消息
	private static final String UNITY_TARGET_OBJ = "UnityPlayerAgent";
	/**
	 * UnitySendMessage calls the method with exactly this name on the GameObject named
	 * UnityPlayerAgent, so renaming either side stops delivery.
	 */
	private static final String UNITY_METHOD_NAME = "OnRecieveMessage";

	public void getCurrencyType(String productId) {

		if (this.m_activity != null && this.m_activity.getSdk() != null) {
			this.m_activity.getSdk().getCurrencyType(productId);
		}
	}

	public void shareImg(String title, String desc, String url, String type) {

	}

	public void openAIHelp(String roleId, String roleName) {

		if (this.m_activity != null && this.m_activity.getSdk() != null) {
			this.m_activity.getSdk().openAIHelp(roleId, roleName);
		}
	}

	public void getLocationInfo() {

		if (this.m_activity != null && this.m_activity.getSdk() != null) {
			this.m_activity.getSdk().getLocationInfo();
		}
	}



	/**
	 * For sendType "Login_result", code 0 and data "abc", the message is a JSON object with
	 * sendType "Login_result", sendCode 0 and sendData "abc", sent as one string.
	 */
	public static void SendMessageToUnity(String sendType, int sendCode, String sendData) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("sendType", sendType);
			obj.put("sendCode", sendCode);
			obj.put("sendData", sendData);
			unity3dSendMessage(obj.toString());
		} catch (Throwable e) {
			e.printStackTrace();
			Log.e("UnityAgent", e.getMessage(), e);
		}
	}

	private static void unity3dSendMessage(final String message) {
		// UnitySendMessage takes a GameObject name, a method name and a single string argument,
		// which is why the payload is flattened to JSON.
		UnityPlayer.UnitySendMessage(UNITY_TARGET_OBJ, UNITY_METHOD_NAME, message);
	}
}
