/*
 * Each test resets shared state, starts the local server and opens the game host with the
 * attribution "Organic". It then registers a callJs handler that collects the app's replies in
 * arrival order. send wraps a function name and raw JSON parameters into one callNative message
 * and idles the main looper so work posted there runs. Work on other threads is awaited with
 * TestSupport.waitFor. Outcomes are read from replies, from log lines under a tag, and from the
 * host's views.
 */
package com.allatra.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.service.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.launcher.h5game.H5MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The page side: it sends callNative messages and hears what the app sends to callJs.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * Replies in the order they arrive; tests read them by index.
     */
    private final List<String> replies = new ArrayList<>();
    private H5MainActivity host;
    private EgretNativeAndroid engine;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.server();
        host = TestSupport.startGameHost("Organic");
        engine = TestSupport.engine(host);
        // Every message the app sends to callJs is added to replies.
        engine.setExternalInterface("callJs", replies::add);
    }

    private void send(String funcName, String params) {
        // params is inserted as it stands, so callers must pass valid JSON text.
        engine.callExternalInterface("callNative", "{\"funcName\":\"" + funcName + "\",\"Params\":" + params + "}");
        // Idling runs only main-looper tasks; replies made on worker threads still need waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String tag, String message) {
        return TestSupport.logs(tag).contains(message);
    }

    private static String reply(String funcName, String retValue) {
        // The app always sends retValue as a quoted string, so this builds the exact text to
        // compare.
        return "{\"funcName\":\"" + funcName + "\",\"retValue\":\"" + retValue + "\"}";
    }

    private boolean loadingViewShown() {
        ViewGroup content = host.findViewById(android.R.id.content);
        // A third child in the content frame is taken as the overlay that LoadingViewManager.build
        // adds with addContentView.
        return content.getChildCount() == 3;
    }

    @Test
    public void loginSignsGuestInThenGettersAndRoleInfoUseThatUser() throws Exception {
        send("showLoginUI", "{}");
        // On the success path no loading overlay is left after showLoginUI.
        assertFalse(loadingViewShown());
        // Login finishes off the main thread, so the test waits for the first reply.
        TestSupport.waitFor(() -> !replies.isEmpty());
        assertEquals(reply("SDKCenter_onLoginResult", "0"), replies.get(0));
        QGUserData user = SessionManager.getInstance().getSession().getUserData();
        assertTrue(logged("QuickGameManager", "showFloatView"));
        assertTrue(logged("QuickGameManager", "trackAdjustEvent YOUR_ADJUST_LOGIN_TOKEN 0.0 "));
        // Before setUserInfo, role info is filled from the uid. With uid 42 the log reads
        // "submitRoleInfo 42 role{42,1,42,42,42,42,42,42}".
        assertTrue(logged("QuickGameManager", "submitRoleInfo " + user.getUid() + " role{" + user.getUid() + ",1,"
                + String.join(",", Collections.nCopies(6, user.getUid())) + "}"));

        send("getUId", "{}");
        send("getLoginToken", "{}");
        send("getUserName", "{}");
        assertEquals(reply("getUId", user.getUid()), replies.get(1));
        assertEquals(reply("getLoginToken", user.getToken()), replies.get(2));
        // A guest's user name is "Guest" followed by its uid.
        assertEquals(reply("getUserName", "Guest" + user.getUid()), replies.get(3));

        send("setUserInfo", "{\"roleId\":\"r1\",\"lv\":\"12\",\"roleName\":\"Ann\",\"serverName\":\"S1\",\"vipLv\":\"3\","
                + "\"serverId\":\"5\",\"partyName\":\"P\",\"balance\":\"100\"}");
        // The page's keys land in the order roleId, lv, roleName, serverName, vipLv, serverId,
        // partyName, balance.
        assertTrue(logged("QuickGameManager", "submitRoleInfo " + user.getUid() + " role{r1,12,Ann,S1,3,5,P,100}"));
        // setUserInfo sends no reply, so the count stays at the three getters' replies plus the
        // login reply.
        assertEquals(4, replies.size());
    }

    @Test
    public void loginRepliesOneWhenSdkNotReadyOrLoginFails() throws Exception {
        // A non-zero init result makes showLoginUI answer at once under its own name with "1", and
        // the loading overlay stays up.
        ReflectionHelpers.setStaticField(SDKCenter.class, "s_initResult", 1);
        send("showLoginUI", "{}");
        assertEquals(reply("showLoginUI", "1"), replies.get(0));
        assertTrue(loadingViewShown());

        ReflectionHelpers.setStaticField(SDKCenter.class, "s_initResult", 0);
        // Points the login at a loopback port the test server does not use, so the request fails,
        // the reply is "1" and no session is kept.
        ReflectionHelpers.setField(QuickGameManager.getInstance(), "serverUrl", "http://127.0.0.1:9");
        send("showLoginUI", "{}");
        TestSupport.waitFor(() -> replies.size() == 2);
        assertEquals(reply("SDKCenter_onLoginResult", "1"), replies.get(1));
        assertNull(SessionManager.getInstance().getSession());
    }

    /** The debounce reads the wall clock, which Robolectric's looper clock does not move. */
    private static void threeSecondsPass() {
        long last = ReflectionHelpers.getStaticField(SDKCenter.class, "lastClickTime");
        // Moves the last click 3001 ms into the past, just outside the 3-second window.
        ReflectionHelpers.setStaticField(SDKCenter.class, "lastClickTime", last - 3001);
    }

    @Test
    public void productOrderGoesToPayOnceIn3SecondsAndBadSumPlacesNone() {
        // %s takes the sum, so each order differs only in price.
        String order = "{\"customorderid\":\"o1\",\"productId\":\"gem10\",\"sum\":\"%s\",\"desc\":\"10 gems\","
                + "\"serverID\":\"5\",\"roleId\":\"r1\",\"roleLv\":\"12\",\"roleName\":\"Ann\",\"serverName\":\"S1\","
                + "\"roleVip\":\"3\",\"contentType\":\"gem\",\"channelID\":\"1001\"}";
        send("actForProduct", String.format(order, "9.99"));
        // Order fields come first with the fixed "inapp"; role fields the order JSON lacks show as
        // null.
        assertTrue(logged("QuickGameManager", "pay order{o1,gem10,9.99,10 gems,1001,5,inapp,} role{r1,12,Ann,S1,3,null,null,null}"));
        assertTrue(logged("QuickGameManager", "logInitiateCheckoutEvent 10 gems gem10 gem 1 true USD 9.99"));
        // The payment outcome is also logged under the GDZSH5GAME tag.
        assertTrue(logged("GDZSH5GAME", "支付失败..."));

        // Sent within 3 s of the first order, so it is dropped and no pay line appears for 1.99.
        send("actForProduct", String.format(order, "1.99"));
        threeSecondsPass();
        // With the window passed, a sum that is not a number still places no order.
        send("actForProduct", String.format(order, "abc"));
        threeSecondsPass();
        send("actForProduct", String.format(order, "4.99"));
        List<String> pays = new ArrayList<>();
        for (String message : TestSupport.logs("QuickGameManager")) {
            if (message.startsWith("pay ")) {
                // 24 characters keep the prefix up to the price, e.g. "pay order{o1,gem10,9.99,"
                // is 4+6+3+6+5 = 24.
                pays.add(message.substring(0, 24));
            }
        }
        assertEquals(List.of("pay order{o1,gem10,9.99,", "pay order{o1,gem10,4.99,"), pays);
        // actForProduct never replies to the page.
        assertTrue(replies.isEmpty());
    }

    @Test
    public void pageCallsReachTheirServices() {
        send("getRuningSdk", "{}");
        assertEquals(reply("getRuningSdk", "1,en"), replies.get(0));

        send("adjPurchaseFinish", "{\"revenue\":\"9.99\",\"currency\":\"EUR\",\"isThird\":\"1\",\"contentId\":\"gem10\",\"orderId\":\"o7\"}");
        assertTrue(logged("QuickGameManager", "trackAdjustEvent YOUR_ADJUST_PAY_EVENT_TOKEN 9.99 EUR"));
        // The tapDB line gets the revenue in hundredths, 9.99 giving 999, and USD whatever
        // currency was sent.
        assertTrue(logged("QuickGameManager", "tapDBPaySuccess o7 gem10 999 USD "));
        assertTrue(logged("AppEventsLogger", "logPurchase 9.99 EUR"));

        send("tapDBPaySuccess", "{\"orderId\":\"o8\",\"product\":\"gem20\",\"amount\":\"1999\"}");
        assertTrue(logged("QuickGameManager", "tapDBPaySuccess o8 gem20 1999 USD "));

        send("adjCreateRoleDone", "{}");
        assertTrue(logged("QuickGameManager", "trackAdjustEvent YOUR_ADJUST_REGISTRATION_TOKEN 0.0 "));

        send("aiHelpClientServer", "{}");
        assertTrue(logged("AIHelp", "showConversation alwaysShowHumanSupportButtonInBotPage=true"));

        send("noSuchFunction", "{}");
        engine.callExternalInterface("callNative", "{not json");
        // An unknown function name and text that is not JSON both go without a reply, so only
        // getRuningSdk's reply exists.
        assertEquals(1, replies.size());
    }

    @Test
    public void gameLoadedHidesSplashAndLoadingViewAndReloadLogsOut() {
        send("gameLoaded", "{}");
        ViewGroup content = host.findViewById(android.R.id.content);
        // The content frame's second child is the one gameLoaded hides.
        assertEquals(View.GONE, content.getChildAt(1).getVisibility());
        assertFalse(loadingViewShown());

        send("reloadGame", "{}");
        assertTrue(logged("QuickGameManager", "logout"));
        // reloadGame logs the user out and then replies "0".
        assertEquals(reply("reloadGame", "0"), replies.get(0));
    }

    @Test
    public void sdkCenterPublicCalls() {
        // Without READ_PHONE_STATE the device code is empty; once it is granted, the telephony
        // device id is returned.
        assertEquals("", SDKCenter.getDeviceCode());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(host.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        assertEquals("356938035643809", SDKCenter.getDeviceCode());

        // Maps a config key to the token configured for it.
        assertEquals("YOUR_ADJUST_LOGIN_TOKEN", SDKCenter.getTrackEventData("adj_login_token"));
        SDKCenter.statlogPurchaseEvent("gem10", 9.99);
        assertTrue(logged("QuickGameManager", "logPurchaseEvent gem10 USD 9.99"));

        SDKCenter.auth();
        assertNull(ShadowToast.getLatestToast());
        ReflectionHelpers.setStaticField(SDKCenter.class, "s_isInit", false);
        SDKCenter.auth();
        // auth shows a toast only when the SDK is not initialized.
        assertEquals("SDK initialize fail", ShadowToast.getTextOfLatestToast());
    }
}
