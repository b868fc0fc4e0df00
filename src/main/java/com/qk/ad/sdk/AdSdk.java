/*
 * Sends app events both to AppsFlyer and to an internal tracker, behind one singleton. init2 (or
 * init3) must come first: it stores the activity used by every AppsFlyer call, turns AppsFlyer on
 * only when a DEV_KEY is configured, and, once the advertising id arrives, fills SdkState and
 * starts SdkTracker. Each event method sends to AppsFlyer and to SdkTracker in separate try
 * blocks, so an exception on one path is logged through AppConfig.logError and does not stop the
 * other. Role and payment events take the user saved in SdkState by the latest register or login
 * call.
 */
package com.qk.ad.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.qk.ad.sdk.callback.AdIdCallback;
import com.qk.ad.sdk.util.AppConfig;
import com.qk.ad.sdk.util.DeviceInfo;
import com.qk.ad.sdk.util.SdkState;
import com.qk.ad.sdk.util.SdkTracker;

import java.util.HashMap;
import java.util.Map;

public class AdSdk {

    /**
     * volatile lets the double-checked locking in getInstance hand a fully built instance to other
     * threads.
     */
    private volatile static AdSdk instance;
    private Activity activity = null;
    /**
     * Static and set only in init2; until init2 runs it is false, so every AppsFlyer branch is
     * skipped.
     */
    private static boolean trackingEnabled;

    private AdSdk(){
    }

    public static AdSdk getInstance() {
        if(instance == null){
            synchronized(AdSdk.class){
                if (instance == null){
                    instance = new AdSdk();
                }
            }
        }
        return instance;
    }

    /**
     * Same as init2 with an empty extra string.
     */
    public void init3(Activity activity, String channel) {
        init2(activity, channel, "");
    }

    public void init2(Activity activity, String channel, String extra) {
        Log.d("qk.ad.sdk.qas", "init");
        this.activity = activity;

        try {
            // A null or empty key sets trackingEnabled to false, which turns off every AppsFlyer
            // call in this class while the SdkTracker path below still runs.
            String af_dev_key = AppConfig.getString(activity, "DEV_KEY");
            if (TextUtils.isEmpty(af_dev_key)) {
                Log.d("qk.ad.sdk.qas", "init...AF DEV_KEY is empty");
                trackingEnabled = false;
            } else {
                trackingEnabled = true;
                // The listener only logs attribution data; nothing from it is stored.
                AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                    @Override
                    public void onConversionDataSuccess(Map<String, Object> conversionData) {
                        for (String attrName : conversionData.keySet()) {
                            Log.d("qk.ad.sdk.qas", "attribute: " + attrName + " = " + conversionData.get(attrName));
                        }
                    }

                    @Override
                    public void onConversionDataFail(String errorMessage) {
                        Log.d("qk.ad.sdk.qas", "onInstallConversionFailure: " + errorMessage);
                    }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> conversionData) {
                        for (String attrName : conversionData.keySet()) {
                            Log.d("qk.ad.sdk.qas", "attribute: " + attrName + " = " + conversionData.get(attrName));
                        }
                    }

                    @Override
                    public void onAttributionFailure(String errorMessage) {
                        Log.d("qk.ad.sdk.qas", "onAttributionFailure: " + errorMessage);
                    }
                };
                // AppsFlyer is initialised with the key and listener before tracking starts and
                // the session is reported. The validator listener registered next logs the outcome
                // of validateAndTrackInAppPurchase calls made in paySuccessValidatePurchase.
                AppsFlyerLib.getInstance().init(af_dev_key, conversionListener, activity.getApplication());
                AppsFlyerLib.getInstance().startTracking(activity.getApplication());
                AppsFlyerLib.getInstance().reportTrackSession(activity);

                AppsFlyerLib.getInstance().registerValidatorListener(activity, new AppsFlyerInAppPurchaseValidatorListener() {
                    public void onValidateInApp() {
                        Log.d("qk.ad.sdk.qas", "Purchase validated successfully");
                    }

                    public void onValidateInAppFailure(String error) {
                        Log.d("qk.ad.sdk.qas", "onValidateInAppFailure called: " + error);
                    }
                });
            }
        } catch (Exception e) {
            AppConfig.logError(e);
        }

        try{
            // The rest of setup waits for the advertising id: SdkState is filled before
            // SdkTracker.start, so the tracker starts with the id, channel and device ids already
            // set. If loadAdId does not call back, SdkTracker is not started.
            AppConfig.loadAdId(activity, new AdIdCallback() {
                @Override
                public void onAdIdReceived(String adid) {
                    Log.d("qk.ad.sdk.qas", "init adid:" + adid);
                    SdkState.advertisingId = adid;
                    SdkState.channel = channel;
                    SdkState.deviceId = AppConfig.readDeviceId(activity);
                    SdkState.devShortId = AppConfig.readDevShortId(activity);

                    SdkTracker.start(activity, channel, extra);
                }
            });
        } catch(Exception e){
            AppConfig.logError(e);
        }
    }

    public void registerSuccess(String userId, String username) {
        Log.d("qk.ad.sdk.qas", "registerSuccess");

        // af
        try {
            // The AppsFlyer map gets the username as passed, even if empty; the fallback to userId
            // below applies only to SdkTracker and SdkState.
            if (trackingEnabled == true) {
            Map<String, Object> eventValues1 = new HashMap<String, Object>();
                eventValues1.put("af_customer_user_id", userId);
                eventValues1.put("af_customer_username", username);
                AppsFlyerLib.getInstance().trackEvent(activity, "af_complete_registration", eventValues1);
            }
        } catch (Exception e) {
            AppConfig.logError(e);
        }

        try{
            if(TextUtils.isEmpty(username)){
                // Example: userId "42" with username "" is tracked and stored as "42" for both
                // fields.
                username = userId;
            }

            SdkTracker.trackRegister(userId, username);

            // These saved values are attached to later updateRoleInfo and payment events.
            SdkState.userId = userId;
            SdkState.username = username;
        } catch (Exception e) {
            AppConfig.logError(e);
        }
    }

    public void loginSuccess(String userId, String username) {
        Log.d("qk.ad.sdk.qas", "loginSuccess");
        
        // af
        try {
            if (trackingEnabled == true) {
                // Unlike registerSuccess, login also sets the AppsFlyer customer user id, which
                // ties later AppsFlyer events to this user.
                AppsFlyerLib.getInstance().setCustomerUserId(userId);
                Map<String, Object> eventValues1 = new HashMap<String, Object>();
                eventValues1.put("af_customer_user_id", userId);
                eventValues1.put("af_customer_username", username);
                AppsFlyerLib.getInstance().trackEvent(activity, "af_login", eventValues1);
            }
        } catch (Exception e) {
            AppConfig.logError(e);
        }
        
        try{
            if(TextUtils.isEmpty(username)){
                username = userId;
            }

            SdkTracker.trackLogin(userId, username);

            SdkState.userId = userId;
            SdkState.username = username;
        } catch (Exception e) {
            AppConfig.logError(e);
        }
    }

    /**
     * Reported to AppsFlyer only; SdkTracker gets no tutorial event.
     */
    public void completeTutorial(boolean isSuccess) {
        Log.d("qk.ad.sdk.qas", "completeTutorial");

        // af
        try {
            if (trackingEnabled == true) {
                Map<String, Object> eventValues1 = new HashMap<String, Object>();
                eventValues1.put("af_success", isSuccess);
                AppsFlyerLib.getInstance().trackEvent(activity, "af_tutorial_completion", eventValues1);
            }
        } catch (Exception e) {
            AppConfig.logError(e);
        }
    }

    /**
     * Forwards a caller-chosen event name and value map to AppsFlyer unchanged; nothing goes to
     * SdkTracker.
     */
    public void trackAppsFlyerEvent(String eventNameAF, Map<String, Object> eventValues1)
    {
        Log.d("qk.ad.sdk.qas", "appsFlyerEvent");

        // af
        try {
            if (trackingEnabled == true) {
                AppsFlyerLib.getInstance().trackEvent(activity, eventNameAF, eventValues1);
            }
        } catch (Exception e) {
            AppConfig.logError(e);
        }
    }

    public void updateRoleInfo(Boolean af_isCreateRole, String af_roleId, String af_roleName, String af_roleLevel, String af_roleServerId, String af_roleServerName, String af_roleBalance, String af_roleVipLevel, String af_rolePartyName)
    {
        Log.d("qk.ad.sdk.qas", "updateRoleInfo");

        // af
        try {
            if (trackingEnabled == true) {
                Map<String, Object> eventValues1 = new HashMap<String, Object>();
                eventValues1.put("af_isCreateRole", af_isCreateRole);
                eventValues1.put("af_roleId", af_roleId);
                eventValues1.put("af_roleName", af_roleName);
                eventValues1.put("af_roleLevel", af_roleLevel);
                eventValues1.put("af_roleServerId", af_roleServerId);
                eventValues1.put("af_roleServerName", af_roleServerName);
                eventValues1.put("af_roleBalance", af_roleBalance);
                eventValues1.put("af_roleVipLevel", af_roleVipLevel);
                eventValues1.put("af_rolePartyName", af_rolePartyName);
                AppsFlyerLib.getInstance().trackEvent(activity, "af_updateRoleInfo", eventValues1);
            }
        } catch (Exception e) {
            AppConfig.logError(e);
        }

        try{
            // userId and username come from SdkState, that is, from the latest registerSuccess or
            // loginSuccess call.
            SdkTracker.trackRoleUpdate(af_isCreateRole, af_roleId, af_roleName, af_roleLevel, af_roleServerId, af_roleServerName, af_roleBalance, af_roleVipLevel, af_rolePartyName, SdkState.userId, SdkState.username);
        } catch (Exception e) {
            AppConfig.logError(e);
        }

    }

    public void paySuccess(String priceMoney, String priceString, String af_content_id, String af_content_type, String af_currency, String af_order_id, String transactionId, String launchSrc, String vc_detail, String vc_type) {
        Log.d("qk.ad.sdk.qas", "paySuccess");

        // af
        try {
            if (trackingEnabled == true) {                
                Map<String, Object> eventValues1 = new HashMap<String, Object>();
                // priceMoney is sent as the revenue value. priceString, transactionId, launchSrc
                // and the vc fields go only to SdkTracker.
                eventValues1.put("af_revenue", priceMoney);
                eventValues1.put("af_content_type", af_content_type);
                eventValues1.put("af_content_id", af_content_id);
                eventValues1.put("af_currency",  af_currency);
                eventValues1.put("af_order_id", af_order_id);
                AppsFlyerLib.getInstance().trackEvent(activity, "af_purchase", eventValues1);
            }
        } catch (Exception e) {
            AppConfig.logError(e);
        }
        
        try{
            SdkTracker.trackPayment(priceMoney, priceString, af_content_id, af_content_type, SdkState.userId, SdkState.username, af_currency, af_order_id, transactionId, launchSrc, vc_detail, vc_type);
        } catch (Exception e) {
            AppConfig.logError(e);
        }
    }

    public void paySuccessValidatePurchase(String priceMoney, String priceString, String af_content_id, String af_content_type, String af_currency, String af_order_id, String transactionId, String launchSrc, String vc_detail, String vc_type, final Purchase purchase, final String google_public_key) {
        Log.d("qk.ad.sdk.qas", "paySuccessValidatePurchase");

        // af
        try {
            if (trackingEnabled == true) {
                Log.d("qk.ad.sdk.qas", "paySuccessValidatePurchase successful!");

                Map<String, Object> eventValues1 = new HashMap<String, Object>();
                eventValues1.put("af_revenue", priceMoney);
                eventValues1.put("af_content_type", af_content_type);
                eventValues1.put("af_content_id", af_content_id);
                eventValues1.put("af_currency",  af_currency);
                eventValues1.put("af_order_id", af_order_id);
                // AppsFlyer receives the purchase signature and original JSON together with the
                // public key, so it can validate the purchase before tracking it. A null purchase
                // throws here and is logged, which skips the AppsFlyer call but not the SdkTracker
                // call below.
                AppsFlyerLib.getInstance().validateAndTrackInAppPurchase(activity, google_public_key, purchase.getSignature(), purchase.getOriginalJson(), priceMoney, af_currency, eventValues1);
            }
        } catch (Exception e) {
            AppConfig.logError(e);
        }
        
        try{
            // SdkTracker records the payment the same way as paySuccess, whatever the validation
            // result.
            SdkTracker.trackPayment(priceMoney, priceString, af_content_id, af_content_type, SdkState.userId, SdkState.username, af_currency, af_order_id, transactionId, launchSrc, vc_detail, vc_type);
        } catch (Exception e) {
            AppConfig.logError(e);
        }
    }

    /**
     * Returns "" for a null context and also when DeviceInfo throws, so callers cannot tell these
     * cases apart from the returned value.
     */
    public String getDeviceId(Context ctx){

        if(ctx == null){
            Log.e("qk.ad.sdk.qas", "getDeviceId but context is null error");
            return "";
        }

        try{
            return DeviceInfo.of(ctx).deviceId();
        }catch(Exception e){

        }
        return "";
    }

    /**
     * Follows the same empty-string rules as getDeviceId.
     */
    public String getDevShortId(Context ctx){

        if(ctx == null){
            Log.e("qk.ad.sdk.qas", "getDevShortId but context is null error");
            return "";
        }


        try{
            return DeviceInfo.of(ctx).devShortId();
        }catch(Exception e){

        }
        return "";
    }

    /**
     * Follows the same empty-string rules as getDeviceId.
     */
    public String getSerialNum(Context ctx){
        if(ctx == null){
            Log.e("qk.ad.sdk.qas", "getSerialNum but context is null error");
            return "";
        }

        try{
            return DeviceInfo.of(ctx).serialNum();
        }catch(Exception e){
        }
        return "";
    }
}
