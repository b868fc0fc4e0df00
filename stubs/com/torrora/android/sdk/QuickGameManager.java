/*
 * Stand-in for the QuickGame SDK's facade (a sign-in and billing service, not rebuilt here).
 * init reports success for a product code; login signs the device in as a guest at the SDK
 * platform's server (manifest meta-data "sdk_server_url") and keeps that session in SessionManager;
 * logout ends it; pay answers unpaid, as no payment can be made. Everything else is logged under the
 * tag "QuickGameManager".
 */
package com.torrora.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.allatra.base.HttpDelegate;
import com.allatra.base.HttpManager;
import com.qk.ad.sdk.util.AppConfig;
import com.qk.ad.sdk.util.DeviceInfo;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.model.QGUserHolder;
import com.torrora.android.sdk.model.UserSession;
import com.torrora.android.sdk.service.SessionManager;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Scanner;

import org.json.JSONObject;

public class QuickGameManager {
    private static final String TAG = "QuickGameManager";
    private static QuickGameManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SDKCallback callback;
    private String serverUrl;

    public interface SDKCallback {
        void onInitFinished(boolean isSuccess);

        void onLoginFinished(QGUserData userData, QGUserHolder userHolder);

        void onLogout();

        void onGooglePlaySub(String productId, String purchaseToken, boolean isAutoRenewing, boolean isAcknowledged);
    }

    public interface QGPaymentCallback {
        void onPaySuccess(String productId, String orderType, String extraData, String extrasParams);

        void onPayFailed(String productId, String orderType, String message);

        void onPayCancel(String productId, String orderType, String message);
    }

    public static QuickGameManager getInstance() {
        if (instance == null) {
            instance = new QuickGameManager();
        }
        return instance;
    }

    public void init(Activity activity, String productCode, final SDKCallback callback) {
        Log.i(TAG, "init " + productCode);
        this.callback = callback;
        serverUrl = AppConfig.getString(activity, "sdk_server_url");
        final boolean success = !TextUtils.isEmpty(productCode);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onInitFinished(success);
            }
        });
    }

    /**
     * Signs in as the device's guest on a worker thread and reports on the main thread; a refusal
     * or an unreachable server reports state code 0 and no user.
     */
    public void login(Activity activity) {
        final String deviceId = DeviceInfo.of(activity).deviceId();
        Log.i(TAG, "login guest " + deviceId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final QGUserData[] user = new QGUserData[1];
                HttpManager.sharedInstance().HttpPost(serverUrl + "/user/guestLogin", "deviceId=" + URLEncoder.encode(deviceId),
                        new HttpDelegate() {
                            @Override
                            public void Success(int responseCode, InputStream is) {
                                try {
                                    JSONObject answer = new JSONObject(new Scanner(is, "UTF-8").useDelimiter("\\A").next());
                                    JSONObject data = answer.optJSONObject("data");
                                    if (answer.getBoolean("result")) {
                                        user[0] = new QGUserData(data.getString("uid"), data.getString("token"), data.getString("userName"));
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "login answer", e);
                                }
                            }

                            @Override
                            public void Error(Exception e) {
                                Log.e(TAG, "login failed", e);
                            }
                        });
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (user[0] != null) {
                            SessionManager.getInstance().setSession(new UserSession(user[0]));
                        }
                        callback.onLoginFinished(user[0], new QGUserHolder(user[0] != null ? 1 : 0));
                    }
                });
            }
        }).start();
    }

    public void logout(Activity activity) {
        Log.i(TAG, "logout");
        SessionManager.getInstance().setSession(null);
        callback.onLogout();
    }

    public void pay(Activity activity, final QGOrderInfo orderInfo, QGRoleInfo roleInfo, final QGPaymentCallback paymentCallback) {
        Log.i(TAG, "pay " + orderInfo + " " + roleInfo);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                paymentCallback.onPayFailed(orderInfo.getGoodsId(), orderInfo.getSkuType(), "billing is not available");
            }
        });
    }

    public void submitRoleInfo(String uid, QGRoleInfo roleInfo) {
        Log.i(TAG, "submitRoleInfo " + uid + " " + roleInfo);
    }

    public void showFloatView(Activity activity) {
        Log.i(TAG, "showFloatView");
    }

    public void trackAdjustEvent(String token, double revenue, String orderId) {
        Log.i(TAG, "trackAdjustEvent " + token + " " + revenue + " " + orderId);
    }

    public void tapDBPaySuccess(String orderId, String productId, long amount, String currency, String level) {
        Log.i(TAG, "tapDBPaySuccess " + orderId + " " + productId + " " + amount + " " + currency + " " + level);
    }

    public void logPurchaseEvent(String productName, String currency, double price) {
        Log.i(TAG, "logPurchaseEvent " + productName + " " + currency + " " + price);
    }

    public void logInitiateCheckoutEvent(String contentId, String contentStr, String contentType, int quantity,
                                         boolean paymentInfoAvailable, String currency, double totalPrice) {
        Log.i(TAG, "logInitiateCheckoutEvent " + contentId + " " + contentStr + " " + contentType + " " + quantity
                + " " + paymentInfoAvailable + " " + currency + " " + totalPrice);
    }

    public void onCreate(Activity activity) {
        Log.i(TAG, "onCreate");
    }

    public void onStart(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions));
    }
}
