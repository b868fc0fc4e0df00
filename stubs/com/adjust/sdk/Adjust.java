/*
 * Stand-in for the Adjust SDK (an attribution service, not rebuilt here). It knows no campaigns, so
 * every install is organic: on the first Adjust.onCreate it keeps the attribution with network
 * "Organic" (the rest null) and tells the listener; later starts find it kept and tell nobody, as
 * the listener hears only of a change. It logs what it is given under the tag "Adjust".
 */
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Adjust {
    private static final String TAG = "Adjust";
    private static SharedPreferences store;

    public static void onCreate(AdjustConfig config) {
        Log.i(TAG, "onCreate appToken=" + config.appToken + " environment=" + config.environment);
        store = config.context.getSharedPreferences("adjust_stand_in", Context.MODE_PRIVATE);
        if (getAttribution() != null) {
            return;
        }
        final AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = "Organic";
        store.edit().putString("network", attribution.network).apply();
        final OnAttributionChangedListener listener = config.listener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAttributionChanged(attribution);
                }
            });
        }
    }

    /**
     * The attribution kept so far, or null before the first report.
     */
    public static AdjustAttribution getAttribution() {
        if (store == null || !store.contains("network")) {
            return null;
        }
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = store.getString("network", null);
        return attribution;
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }
}
