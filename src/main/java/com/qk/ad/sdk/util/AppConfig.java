package com.qk.ad.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qk.ad.sdk.callback.AdIdCallback;

/**
 * The app's settings (manifest meta-data) and the ad SDK's shared helpers.
 */
public class AppConfig {

    /**
     * Returns the meta-data value of the app's manifest, or "" when the package can't be read.
     */
    public static String getString(Context context, String key) {
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            logError(e);
        }
        return "";
    }

    public static void logError(Exception e) {
        Log.e("qk.ad.sdk.qas", "error", e);
    }

    /**
     * Resolves the advertising id on a worker thread, since AdIdProvider blocks, and hands it to the
     * callback on the main thread.
     */
    public static void loadAdId(final Activity activity, final AdIdCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String adid = AdIdProvider.fetchAdvertisingId(activity, callback);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAdIdReceived(adid);
                    }
                });
            }
        }).start();
    }

    public static String readDeviceId(Context context) {
        return DeviceInfo.of(context).deviceId();
    }

    public static String readDevShortId(Context context) {
        return DeviceInfo.of(context).devShortId();
    }
}
