package com.torrora.android.sdk.service;

import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.model.UserSession;

import org.json.JSONObject;

/**
 * Holds the session that the SDK's login made; null when nobody is signed in.
 */
public class SessionManager {
    private static final SessionManager instance = new SessionManager();
    private volatile UserSession session;

    public static SessionManager getInstance() {
        return instance;
    }

    public UserSession getSession() {
        return session;
    }

    public void setSession(UserSession session) {
        this.session = session;
    }

    /**
     * Applies the server's user info to the signed-in user. False when it is not that user's.
     */
    public boolean parseUserInfo(JSONObject data) {
        UserSession current = session;
        if (current == null || !current.getUserData().getUid().equals(data.optString("uid"))) {
            return false;
        }
        QGUserData userData = current.getUserData();
        userData.setUserName(data.optString("userName", userData.getUserName()));
        return true;
    }
}
