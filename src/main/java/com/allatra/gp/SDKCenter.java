/*
 * Static bridge between the Egret H5 page and the QuickGame SDK: the page's calls arrive here to
 * log in, pay, submit role info and fire tracking events. SDK callbacks store the login result in
 * static fields and report to JavaScript through callLuaFunction. All state is static and shared
 * across the process. setEgretLauncher must supply the native launcher before any result can reach
 * the page. Payments are throttled to one per 3 s, and each accepted payment also logs a checkout
 * event. Role info is submitted under the uid stored at login.
 */
package com.allatra.gp;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.model.QGUserHolder;
import com.torrora.android.sdk.utils.log.QGLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import net.aihelp.config.ConversationConfig;
import net.aihelp.init.AIHelpSupport;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.launcher.h5game.H5MainActivity;
import org.json.JSONObject;

/**
 * Static bridge to the QuickGame SDK. init must run first, because s_activity and sdkInstance stay
 * null until then.
 */
public class SDKCenter {

    private static String s_oldUserId = "";
    /**
     * Filled by onLoginFinished on success; until then it is empty.
     */
    private static String s_uid = "";
    private static String s_name = "";
    private static String s_loginToken = "";
    private static boolean s_isInit = false;
    /**
     * Stays 1 until onInitFinished reports success; getInitSuccessfully needs both this and
     * s_isInit.
     */
    private static int s_initResult = 1; // 0: 成功, 1:失败
    private static H5MainActivity s_activity = null;
    private static String s_LogTag = "GDZSH5GAME";
    private static int s_channelid = 1001;
    private static int s_GameType;
    /**
     * Set by setEgretLauncher; while it is null, callLuaFunction drops results without any notice.
     */
    private static EgretNativeAndroid nativeAndroid = null;
    private static ProgressDialog dialog;
    public static boolean hasExitBox = false;

    public static String s_extrasParams = "";
    /**
     * Time of the last accepted payment attempt. It starts at 0, so the first call to isValidHits
     * passes.
     */
    protected static long lastClickTime;
    public static QuickGameManager sdkInstance;

    public static void init(H5MainActivity activity, int gameType) {
        Log.i(s_LogTag, "开始初始化SDK..." + (s_isInit ? "1" : "0"));

        // s_isInit is set here, before the SDK reports back, so a second call returns early.
        // onInitFinished leaves it true even when initialisation fails.
        if (s_isInit) {
            return;
        }

        s_isInit = true;
        s_activity = activity;
        s_GameType = gameType;

        SampleSDKCallback callback = new SampleSDKCallback();
        sdkInstance = QuickGameManager.getInstance();
        sdkInstance.init(s_activity, "YOUR_QUICKGAME_PRODUCT_CODE", callback);
        QGLog.setDebugMod(false);
        sdkInstance.onCreate(s_activity);
    }

    /**
     * Accepts a call only if more than 3000 ms have passed since the last accepted one, and only
     * an accepted call moves lastClickTime. Example: accepted at t=10000, a call at t=12500 is
     * refused, and one at t=13001 is accepted and becomes the new reference.
     */
    protected static boolean isValidHits() {
        if (System.currentTimeMillis() - SDKCenter.lastClickTime > 3000) {
            SDKCenter.lastClickTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    public static boolean getInitSuccessfully() {
        return s_isInit && s_initResult == 0;
    }

    public static int getSDKType() {
        return 2;
    }

    public static void auth() {
        Log.i(s_LogTag, "call auth()...");
        // Only reports an init that was not requested or failed. No login is started here.
        if (!getInitSuccessfully()) {
            showInToast("SDK initialize fail");
        }
    }

    static void showSplash() {
    }

    public static String getDeviceCode() {
        // Needs s_activity from init. Returns an empty string when READ_PHONE_STATE is not granted
        // on API 23+, when the platform throws SecurityException, or when the id is null, so
        // callers never get null.
        TelephonyManager tm = (TelephonyManager) s_activity.getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(s_activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
                return "";
            }
        }
        String str;
        try {
            str = tm.getDeviceId();
        } catch (SecurityException e) {
            // From API 29 only privileged apps may read the device id, with the permission or not.
            return "";
        }
        if (str == null) {
            return "";
        }
        return str;
    }

    public static int getChannelID() {
        return s_channelid;
    }

    private static String convertToString(InputStream stream) {
        StringBuffer oneStringBuffer = new StringBuffer();
        BufferedReader oneBufferedReader = new BufferedReader(
                new InputStreamReader(stream));
        String lineOfStr;
        try {
            while ((lineOfStr = oneBufferedReader.readLine()) != null) {
                oneStringBuffer.append(lineOfStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return oneStringBuffer.toString();
    }

    public static void showLoginUI() {
        Log.i(s_LogTag, "call login()...");
        // The outcome arrives asynchronously in SampleSDKCallback.onLoginFinished.
        sdkInstance.login(s_activity);
    }

    public static void showPersonCenter() {
    }

    public static void logout() {
        sdkInstance.logout(s_activity);
    }

    public static String getUserName() {
        return s_name;
    }

    public static String getLoginToken() {
        return s_loginToken;
    }

    public static String getUId() {
        return s_uid;
    }

    public static void actForProduct(String customorderid, String productId, String sum,
                                     String desc, String serverID, String roleId, String roleLv,
                                     String roleName, String serverName, String roleVip,
                                     String contentType, String channelID) {
        // Returns without feedback if a payment was accepted within the last 3 s or if init has
        // not run.
        if (isValidHits() == false) {
            return;
        }
        if (!s_isInit)
            return;
        SamplePaymentCallback paymentCallback = new SamplePaymentCallback();
        QGOrderInfo orderInfo = new QGOrderInfo();
        orderInfo.setOrderSubject(desc);
        orderInfo.setProductOrderId(customorderid);
        // Example: channelID "1001" and serverID "7" give extras "1001,7".
        orderInfo.setExtrasParams(channelID + "," + serverID);
        // sum must parse as a number. An empty or non-numeric sum throws NumberFormatException
        // here, and actForProductByJson catches it.
        orderInfo.setAmount(Float.parseFloat(sum));
        orderInfo.setGoodsId(productId);
        orderInfo.setCallbackURL("");

        QGRoleInfo roleInfo = new QGRoleInfo();
        roleInfo.setRoleId(roleId);
        roleInfo.setRoleLevel(roleLv);
        roleInfo.setRoleName(roleName);
        roleInfo.setServerName(serverName);
        roleInfo.setVipLevel(roleVip);
        orderInfo.setSkuType("inapp");
        // The pay result comes back through SamplePaymentCallback, which only logs it.
        sdkInstance.pay(s_activity, orderInfo, roleInfo, paymentCallback);

        // Logged right after the pay request is made, whatever its outcome. desc is the content
        // id, productId the content string, quantity is 1, and sum is the USD price.
        statLogInitiateCheckoutEvent(desc, productId, contentType, 1, true, "USD", Double.parseDouble(sum));
    }

    public static void setUserInfo(String roleId, String roleLevel, String roleName, String serverName,
                                   String vipLevel, String partyName, String balance,
                                   String roleCreateTime,
                                   String extraData, String userId, String dataType, String serverId,
                                   String channelID, String roleId3, String partyId, String roleGender

    ) {

    }

    /**
     * Examples (language/country): zh/TW → "zh-Hant-CN", zh/CN → "zh-Hans-CN", en/US → "en".
     */
    public static String getLocalLanguage() {
        String country = Locale.getDefault().getCountry();
        String language = Locale.getDefault().getLanguage();
        if (language.compareTo("zh") == 0 && country.compareTo("CN") != 0) {
            return "zh-Hant-CN";
        }
        if (language.compareTo("zh") == 0) {
            return "zh-Hans-CN";
        }
        return language;
    }

    public static boolean getChannelisShowExitDialog() {
        return false;
    }

    /**
     * Sends a JSON string through the launcher's "callJs" interface. Example: ("reloadGame", "0")
     * sends {"funcName":"reloadGame","retValue":"0"}.
     */
    private static void callLuaFunction(String funcName, String retValue) {
        if (nativeAndroid != null) {
            nativeAndroid.callExternalInterface("callJs", "{\"funcName\":" + "\"" + funcName + "\"" + ","
                    + "\"retValue\":" + "\"" + retValue + "\"" + "}");
        }
    }

    public static void exit() {
    }

    /**
     * Posted to the UI thread so it can be called from any thread. It needs s_activity, which is set
     * by init.
     */
    private static void showInToast(final String msg) {
        // Needs the activity stored by init.
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(s_activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void setEgretLauncher(EgretNativeAndroid launcher) {
        nativeAndroid = launcher;
    }

    /**
     * Each missing key becomes an empty string. Any exception from actForProduct, such as an
     * unparsable sum, is caught and printed here.
     */
    public static void actForProductByJson(JSONObject detail) {
        try {
            SDKCenter.actForProduct(
                    detail.has("customorderid") ? detail.getString("customorderid") : "",
                    detail.has("productId") ? detail.getString("productId") : "",
                    detail.has("sum") ? detail.getString("sum") : "",
                    detail.has("desc") ? detail.getString("desc") : "",
                    detail.has("serverID") ? detail.getString("serverID") : "",
                    detail.has("roleId") ? detail.getString("roleId") : "",
                    detail.has("roleLv") ? detail.getString("roleLv") : "",
                    detail.has("roleName") ? detail.getString("roleName") : "",
                    detail.has("serverName") ? detail.getString("serverName") : "",
                    detail.has("roleVip") ? detail.getString("roleVip") : "",
                    detail.has("contentType") ? detail.getString("contentType") : "",
                    detail.has("channelID") ? detail.getString("channelID") : ""
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads role fields from keys including "lv" and "vipLv", and missing ones default to empty
     * strings. They are submitted under the uid saved at login, which is empty before a successful
     * login. Before init sdkInstance is null, and the resulting exception is caught and printed.
     */
    public static void setUserInfoByJson(JSONObject detail) {
        try {
            String roleId = detail.has("roleId") ? detail.getString("roleId") : "";
            String roleLevel = detail.has("lv") ? detail.getString("lv") : "";
            String roleName = detail.has("roleName") ? detail.getString("roleName") : "";
            String serverName = detail.has("serverName") ? detail.getString("serverName") : "";
            String vipLevel = detail.has("vipLv") ? detail.getString("vipLv") : "";
            String serverId = detail.has("serverId") ? detail.getString("serverId") : "";
            String partyName = detail.has("partyName") ? detail.getString("partyName") : "";
            String roleBalance = detail.has("balance") ? detail.getString("balance") : "";

            QGRoleInfo roleInfo = new QGRoleInfo();
            roleInfo.setRoleId(roleId);
            roleInfo.setRoleLevel(roleLevel);
            roleInfo.setRoleName(roleName);
            roleInfo.setServerName(serverName);
            roleInfo.setVipLevel(vipLevel);
            roleInfo.setServerId(serverId);
            roleInfo.setRolePartyName(partyName);
            roleInfo.setRoleBalance(roleBalance);

            sdkInstance.submitRoleInfo(s_uid, roleInfo);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openOnlineAiHelp() {
        // Setting optional parameters
        ConversationConfig.Builder configBuilder = new ConversationConfig.Builder();

        configBuilder.setAlwaysShowHumanSupportButtonInBotPage(true);
        AIHelpSupport.showConversation(configBuilder.build());
    }

    /**
     * Reads a string from the application's manifest meta-data. Only NameNotFoundException yields
     * the empty string; for a key that is absent, Bundle.getString returns null.
     */
    public static String getTrackEventData(String arg) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = s_activity.getPackageManager()
                    .getApplicationInfo(s_activity.getPackageName(),
                            PackageManager.GET_META_DATA);
            return appInfo.metaData.getString(arg);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Maps event names, ignoring case, to the manifest meta-data keys that hold Adjust tokens:
     * adjCreateRoleDone and onLogin. Any other name keeps an empty token and sends nothing. A
     * token that is found is tracked with zero revenue and no order id.
     */
    public static void statTrackAdjustEvent(String eventname) {

        String customToken = "";
        if ("adjCreateRoleDone".equalsIgnoreCase(eventname)) {
            customToken = getTrackEventData("adj_complete_registration_token");
        } else if ("onLogin".equalsIgnoreCase(eventname)) {
            customToken = getTrackEventData("adj_login_token");
        }

        if (customToken.length() > 0) {
            Log.i(s_LogTag, "eventName:" + eventname + ",token:" + customToken);
            sdkInstance.trackAdjustEvent(customToken, 0.0, "");
        }
    }

    public static void tapDBPaySuccess(String customerorderId, String productId, long amount, String currency, String level) {
        sdkInstance.tapDBPaySuccess(customerorderId, productId, amount, currency, level);
    }

    public static void statlogPurchaseEvent(String productName, double price) {
        // The currency is fixed to USD.
        sdkInstance.logPurchaseEvent(productName, "USD", price);
    }

    public static void statTrackAdjustPayEvent(double revenue, String orderid) {
        // Pay events use one fixed token and pass the revenue and order id through.
        sdkInstance.trackAdjustEvent("YOUR_ADJUST_PAY_EVENT_TOKEN", revenue, orderid);
    }

    public static void statLogInitiateCheckoutEvent(String contentID, String contentStr, String contentType, int quantity,
                                                    boolean paymentInfoAvailable, String currency, double totalPrice) {
        sdkInstance.logInitiateCheckoutEvent(contentID, contentStr, contentType, quantity, paymentInfoAvailable, currency, totalPrice);
    }

    /**
     * Only logs the outcome; the page is not told of pay success, failure or cancel.
     */
    private static class SamplePaymentCallback implements QuickGameManager.QGPaymentCallback {

        @Override
        public void onPaySuccess(String productId, String orderType, String extraData, String extrasParams) {
            Log.i(s_LogTag, "支付成功...");
        }

        @Override
        public void onPayFailed(String productId, String orderType, String message) {
            Log.i(s_LogTag, "支付失败...");
        }

        @Override
        public void onPayCancel(String productId, String orderType, String message) {
            Log.i(s_LogTag, "支付取消...");
        }
    }

    /**
     * Receives SDK lifecycle events and stores their results in SDKCenter's static fields.
     */
    private static class SampleSDKCallback implements QuickGameManager.SDKCallback {
        @Override
        public void onInitFinished(boolean isSuccess) {
            if (isSuccess) {
                s_isInit = true;
                // A value of 0 here is what getInitSuccessfully, and through it auth, checks.
                s_initResult = 0;
                System.out.println("初始化成功");
            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                System.out.println("初始化失败");
                s_initResult = 1;
            }
        }

        @Override
        public void onLoginFinished(QGUserData userData, QGUserHolder userHolder) {

            if (SDKCenter.dialog != null && SDKCenter.dialog.isShowing()) {
                SDKCenter.dialog.dismiss();
                SDKCenter.dialog = null;
            }

            // 1: 登录成功
            if (userHolder.getStateCode() == 1) {
                // Credentials are stored before the JavaScript callback with "0", so getUId and
                // getLoginToken already return the new values when the page is told.
                sdkInstance.showFloatView(s_activity);

                System.out.println("onLoginSuccess");
                SDKCenter.s_loginToken = userData.getToken();
                SDKCenter.s_uid = userData.getUid();
                SDKCenter.s_name = userData.getUserName();
                callLuaFunction("SDKCenter_onLoginResult", "0");
                statTrackAdjustEvent("onLogin");
                // Submits a first role record in which every field holds the uid, except the
                // level, which is 1.
                QGRoleInfo roleInfo = new QGRoleInfo();
                roleInfo.setRoleId(s_uid);
                roleInfo.setRoleLevel("1");
                roleInfo.setRoleName(s_uid);
                roleInfo.setServerName(s_uid);
                roleInfo.setVipLevel(s_uid);
                roleInfo.setServerId(s_uid);
                roleInfo.setRolePartyName(s_uid);
                roleInfo.setRoleBalance(s_uid);
                sdkInstance.submitRoleInfo(s_uid, roleInfo);
            } else {
                // Any state code other than 1 reports "1" to the page and leaves the stored
                // credentials unchanged.
                SDKCenter.callLuaFunction("SDKCenter_onLoginResult", "1");
            }
        }

        @Override
        public void onLogout() {
            // The reload request runs on the UI thread of the activity stored by init, whichever
            // thread delivers this callback.
            SDKCenter.s_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SDKCenter.callLuaFunction("reloadGame", "0");
                }
            });
        }

        @Override
        public void onGooglePlaySub(String productId, String purchaseToken, boolean isAutoRenewing, boolean isAcknowledged) {

        }
    }
}
