/*
 * Each public track method flattens its arguments into alternating name and value strings and
 * hands them to send. send puts SdkState's four device fields in front of those pairs and
 * form-encodes them on the calling thread. It then queues a POST of that body to serverUrl plus
 * "/ad/" plus the event name. A reply is only logged, and a failure is only logged, with no retry.
 */
package com.qk.ad.sdk.util;

import android.app.Activity;
import android.util.Log;

import com.allatra.base.HttpDelegate;
import com.allatra.base.HttpManager;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reports the ad SDK's events to the ad platform's server (manifest meta-data "sdk_server_url"),
 * each with the device and channel that SdkState holds. Events are posted in order on one worker
 * thread, since HttpManager blocks; start must run first, as it reads the server's address.
 */
public class SdkTracker {

    /**
     * A single worker thread runs the queued posts one at a time, in the order send queued them.
     */
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * Read once by start and used by every later send.
     */
    private static String serverUrl;

    public static void start(Activity activity, String channel, String extra) {
        serverUrl = AppConfig.getString(activity, "sdk_server_url");
        // The start event carries only its extra field besides the device fields; the channel
        // argument is not sent here.
        send("start", "extra", extra);
    }

    public static void trackRegister(String userId, String username) {
        send("register", "userId", userId, "username", username);
    }

    public static void trackLogin(String userId, String username) {
        send("login", "userId", userId, "username", username);
    }

    public static void trackRoleUpdate(Boolean isCreateRole, String roleId, String roleName, String roleLevel,
                                       String serverId, String serverName, String balance, String vipLevel,
                                       String partyName, String userId, String username) {
        // String.valueOf turns the Boolean into text, e.g. true becomes "true" and a null Boolean
        // becomes "null".
        send("role", "isCreateRole", String.valueOf(isCreateRole), "roleId", roleId, "roleName", roleName,
                "roleLevel", roleLevel, "serverId", serverId, "serverName", serverName, "balance", balance,
                "vipLevel", vipLevel, "partyName", partyName, "userId", userId, "username", username);
    }

    public static void trackPayment(String revenue, String priceString, String contentId, String contentType,
                                    String userId, String username, String currency, String orderId,
                                    String transactionId, String launchSrc, String vcDetail, String vcType) {
        send("pay", "revenue", revenue, "priceString", priceString, "contentId", contentId,
                "contentType", contentType, "userId", userId, "username", username, "currency", currency,
                "orderId", orderId, "transactionId", transactionId, "launchSrc", launchSrc,
                "vcDetail", vcDetail, "vcType", vcType);
    }

    /**
     * fields alternate names and values; the device fields of SdkState are added to them.
     */
    private static void send(final String event, String... fields) {
        // Built here on the caller's thread, so each event carries SdkState's values as they are
        // when the track method is called, not when the post runs.
        final StringBuilder body = new StringBuilder();
        String[] device = {"adid", SdkState.advertisingId, "channel", SdkState.channel,
                "deviceId", SdkState.deviceId, "devShortId", SdkState.devShortId};
        try {
            // Device pairs come first. For example, trackLogin("7", "Ann") with an empty SdkState
            // gives "adid=&channel=&deviceId=&devShortId=&userId=7&username=Ann".
            for (String[] pairs : new String[][]{device, fields}) {
                for (int i = 0; i < pairs.length; i += 2) {
                    // Only a value is encoded, and a null value becomes the text "null" first. The
                    // "&" goes only between pairs, never before the first.
                    body.append(body.length() == 0 ? "" : "&").append(pairs[i]).append('=')
                            .append(URLEncoder.encode(String.valueOf(pairs[i + 1]), "UTF-8"));
                }
            }
        } catch (Exception e) {
            // An encoding failure, or an odd field count that runs past the array's end, is logged
            // and the event is dropped before anything is queued.
            AppConfig.logError(e);
            return;
        }
        // Fixed before queuing, so the address in effect when send is called is the one used.
        final String url = serverUrl + "/ad/" + event;
        sender.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread, because HttpPost blocks until the delegate has been
                // called.
                HttpManager.sharedInstance().HttpPost(url, body.toString(), new HttpDelegate() {
                    @Override
                    public void Success(int responseCode, InputStream is) {
                        Log.d("qk.ad.sdk.qas", "tracked " + event + ": " + responseCode);
                    }

                    @Override
                    public void Error(Exception e) {
                        AppConfig.logError(e);
                    }
                });
            }
        });
    }
}
