/** Stand-in for the shell SDK's signed-in user. */
package com.onesdk.android.main.shell.model;

public class User {
    public String uid;
    public String userName;
    public String accessToken;
    public String channelLoginType;
    public int userState;
}
