/*
 * Connects a Unity game to the Android activity's SDK object. Calls made on the instance are
 * forwarded to MainActivity or to its getSdk() result. Results travel back through the static
 * SendMessageToUnity, which packs a type, a code and a payload into one JSON string and delivers
 * it to the Unity object UnityPlayerAgent's OnRecieveMessage method. The constructor registers
 * itself as the shared instance and initializes the SDK at once, so getInstance returns null until
 * an agent has been built. Most forwarders do nothing when the SDK is absent.
 */
package com.bilibili.trickcal;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class UnityAgent {

    /**
     * Shared instance returned by getInstance; each constructor call overwrites it, so it always
     * holds the most recently built agent.
     */
    private static UnityAgent m_mainAgent;

    private MainActivity m_activity;

    private static final String TAG = "UnityAgent";

    private static final String UNITY_TARGET_OBJ = "UnityPlayerAgent";

    private static final String UNITY_METHOD_NAME = "OnRecieveMessage";

    /**
     * Numeric result codes 0, 1 and 2 are exposed publicly; nothing inside this class reads them.
     */
    public static final int SUCCESS = 0;

    public static final int FAILED = 1;

    public static final int CANCEL = 2;

    /**
     * Public message tag strings; none is referenced inside this class.
     */
    public static final String SDK_INITED = "Sdk_Inited";
    
    public static final String BACK_TO_TITLE = "Back_To_Title";
    
    public static final String LOGIN_RESULT = "Login_result";

    public static final String PAY_RESULT = "Pay_result";
    
    public static final String SHOW_EXIT_GAME = "Show_Exit_Game";

    public static final String ACCOUNT_INVALID = "Account_invalid";

    public static final String ACCOUNT_DELETE = "Account_Delete";
    
    public static final String CLOUD_ARCHIVEID = "Cloud_ArchiveID";

    public static final String CLOUD_DOWNLOAD_INFO = "Cloud_Download_Info";
    
    public static final String CLOUD_UPLOAD_INFO = "Cloud_Upload_Info";

    public static final String SDK_LIMIT = "Sdk_Limit";

    public static UnityAgent getInstance() {
        return m_mainAgent;
    }
    
    public int GetGTSAPPType(){
    	// Value fixed at build time through the generated BuildConfig class, not read at runtime.
    	return BuildConfig.GTSAppType;
    }

    public String GetVersion() {
        return "10085_10085b7610a5";
    }
    
    /**
     * Throws NullPointerException for a null activity. Init runs last, so m_activity is already
     * set when the SDK is initialized.
     */
    public UnityAgent(MainActivity mainActivity) {
        m_mainAgent = this;
        if (mainActivity != null) {
            this.m_activity = mainActivity;
        } else {
            throw new NullPointerException("MainActivity MUST BE NOT NULL");
        }

        Init();
    }

    public void Init() {
        // Skipped silently when the activity has no SDK object. Because the method is public it
        // can run again later, and each call invokes initialize once more.
        if (m_activity != null && m_activity.getSdk() != null) {
            m_activity.getSdk().initialize();
        }
    }
    
    public void login() {
        if (m_activity != null && m_activity.getSdk() != null) {
            m_activity.getSdk().login();
        }
    }

    /**
     * logout and exitGame go straight to the activity rather than through getSdk(), and they have
     * no SDK-presence guard.
     */
    public void logout() {
        m_activity.logout();
    }
    
    public void exitGame() {
        m_activity.exitGame();
    }

    public void createRole(String roleId, String roleName, String roleLevel) {
        if (m_activity != null && m_activity.getSdk() != null) {
            m_activity.getSdk().createRole(roleId, roleName, roleLevel);
        }
    }

    public void notifyZone(String zoneId, String zoneName, String zoneType, int isCreateRole) {
        if (m_activity != null && m_activity.getSdk() != null) {
            m_activity.getSdk().notifyZone(zoneId, zoneName, zoneType, isCreateRole);
        }    
    }
    
    public void closeAccountWithUserInfo(String userInfo) {
    	if (m_activity != null && m_activity.getSdk() != null) {
            m_activity.getSdk().closeAccountWithUserInfo(userInfo);
        } 
    }

    public void levelUp(int level, String roleId) {
        if (m_activity != null && m_activity.getSdk() != null) {
            m_activity.getSdk().levelUp(level, roleId);
        }
    }
    public void pay(String product) {
        if (m_activity != null && m_activity.getSdk() != null) {
            m_activity.getSdk().pay(product);
        }    
    }

    public String getDeviceId() {
    	if (m_activity != null && m_activity.getSdk() != null) {
    		return m_activity.getSdk().getSdkDeviceId();
    	}
    	// Returns an empty string instead of null when the activity or SDK is missing.
    	return "";	
    }
    
    public void showLicense()
    {
    	if (m_activity != null && m_activity.getSdk() != null) {
    		 m_activity.getSdk().showAgreementWithLicence();
        }    
    }
	
    public void showPrivacy()
    {
    	if (m_activity != null && m_activity.getSdk() != null) {
    		 m_activity.getSdk().showAgreementWithPrivacy();
        }   
    }

    public void shareImg(String filePath, String shareChannel, String shareNum, String exInfo)
    {
    	if (m_activity != null && m_activity.getSdk() != null) {
    		 m_activity.getSdk().shareImg(filePath, shareChannel, shareNum, exInfo);
        }   
    }

    public void openUserCenter(String roleId, String roleName)
    {
    	if (m_activity != null && m_activity.getSdk() != null) {
    		 m_activity.getSdk().openUserCenter(roleId, roleName);
        }
    } 
    
   public void appsflyerTrackEven(String jStr){
        if (m_activity != null && m_activity.getSdk() != null) {
            m_activity.getSdk().appsflyerTrackEven(jStr);
        }
   }
   
   public void firebaseTrackEvent(String jStr){
        if (m_activity != null && m_activity.getSdk() != null) {
            m_activity.getSdk().firebaseTrackEvent(jStr);
        }
   }
    
    //消息的发送格式是"{'sendType':'调用的Unity对象类型','sendCode':'消息码','sendData':'发送的消息内容'}"
    public static void SendMessageToUnity(String sendType, int sendCode, String sendData) {
        // Builds, for example, {"sendType":"Login_result","sendCode":0,"sendData":"..."}. Any
        // Throwable from JSON building or the Unity call is printed and logged and never rethrown,
        // so a failed send is lost silently.
        try{
            JSONObject json = new JSONObject();
            json.put("sendType", sendType);//调用的Unity3D对象类型
            json.put("sendCode", sendCode);//消息码
            json.put("sendData", sendData);//消息内容

            Log.i(TAG, "SendMessageToUnity=" + json.toString());
            unity3dSendMessage(json.toString());
        }catch(Throwable e){
            e.printStackTrace();
            Log.e(TAG, e.getMessage(), e);
         }
    }

    private static void unity3dSendMessage(String data){
        Log.i(TAG, "send message to Unity3D, message data =" + data.toString());
        // UnitySendMessage addresses the receiver by GameObject name and method name. The whole
        // JSON text is that method's single string argument.
        UnityPlayer.UnitySendMessage(UNITY_TARGET_OBJ, UNITY_METHOD_NAME, data);
    }
    
    public String JavaTest(){
        return "BiliGoogleSDK";
    }
    
}
