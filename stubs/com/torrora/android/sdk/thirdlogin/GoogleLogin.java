/*
 * Stand-in for the SDK's Google sign-in (a sign-in service, not rebuilt here): nobody is signed in
 * for real, so logout only tells the listener.
 */
package com.torrora.android.sdk.thirdlogin;

import android.util.Log;

public class GoogleLogin {
    private LogoutListener logoutListener;

    public void setLogoutListener(LogoutListener listener) {
        logoutListener = listener;
    }

    public void logout() {
        Log.i("GoogleLogin", "logout");
        logoutListener.onLogout();
    }
}
