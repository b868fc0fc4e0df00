package com.qk.ad.sdk.util;

/**
 * What AdSdk knows about the device and the signed-in user; SdkTracker sends it with each event.
 */
public class SdkState {
    public static String advertisingId = "";
    public static String channel = "";
    public static String deviceId = "";
    public static String devShortId = "";
    public static String userId = "";
    public static String username = "";
}
