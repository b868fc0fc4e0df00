/*
 * Holds one user's uid and token, fixed once built, and a user name that can change;
 * SessionManager.parseUserInfo replaces that name from the server's answer.
 */
package com.torrora.android.sdk.bean;

/**
 * The signed-in user as the SDK's server knows it.
 */
public class QGUserData {
    private final String uid;
    private final String token;
    private String userName;

    public QGUserData(String uid, String token, String userName) {
        this.uid = uid;
        this.token = token;
        this.userName = userName;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
