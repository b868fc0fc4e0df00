package com.torrora.android.sdk.model;

import com.torrora.android.sdk.bean.QGUserData;

/**
 * One login: the user that signed in.
 */
public class UserSession {
    private final QGUserData userData;

    public UserSession(QGUserData userData) {
        this.userData = userData;
    }

    public QGUserData getUserData() {
        return userData;
    }
}
