package com.torrora.android.sdk.thirdlogin;

/**
 * Told when a third-party sign-in has signed its user out.
 */
public interface LogoutListener {
    void onLogout();
}
