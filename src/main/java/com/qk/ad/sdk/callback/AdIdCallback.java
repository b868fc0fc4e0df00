package com.qk.ad.sdk.callback;

/**
 * Receives the advertising id once it is resolved, on the main thread.
 */
public interface AdIdCallback {
    void onAdIdReceived(String adid);
}
