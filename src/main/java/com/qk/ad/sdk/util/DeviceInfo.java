package com.qk.ad.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * The device's ids: the Android id, its first eight characters as the short id, and the hardware
 * serial. The serial needs READ_PHONE_STATE from Android 8 on; without it the call throws.
 */
public class DeviceInfo {

    private final Context context;

    private DeviceInfo(Context context) {
        this.context = context;
    }

    public static DeviceInfo of(Context context) {
        return new DeviceInfo(context);
    }

    @SuppressLint("HardwareIds")
    public String deviceId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public String devShortId() {
        String id = deviceId();
        return id.substring(0, Math.min(8, id.length()));
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public String serialNum() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return Build.getSerial();
        }
        return Build.SERIAL;
    }
}
