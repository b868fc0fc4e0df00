/*
 * Stand-in for the AppsFlyer SDK (an attribution service, not rebuilt here). It logs what it is
 * given under the tag "AppsFlyer", reports an organic install to the conversion listener when
 * tracking starts, and answers every purchase validation with a failure, as no payment is made.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private AppsFlyerConversionListener conversionListener;
    private AppsFlyerInAppPurchaseValidatorListener validatorListener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.i(TAG, "init devKey=" + devKey);
        conversionListener = listener;
        return this;
    }

    public void startTracking(Application application) {
        Log.i(TAG, "startTracking");
        Map<String, Object> conversionData = new HashMap<>();
        conversionData.put("af_status", "Organic");
        conversionListener.onConversionDataSuccess(conversionData);
    }

    public void reportTrackSession(Context context) {
        Log.i(TAG, "reportTrackSession");
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        validatorListener = listener;
    }

    public void setCustomerUserId(String id) {
        Log.i(TAG, "setCustomerUserId " + id);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent " + eventName + " " + eventValues);
    }

    public void validateAndTrackInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
                                              String price, String currency, Map<String, Object> additionalParameters) {
        Log.i(TAG, "validateAndTrackInAppPurchase " + price + " " + currency + " " + additionalParameters);
        validatorListener.onValidateInAppFailure("no payment was made");
    }
}
