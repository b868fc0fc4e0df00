/*
 * Tests the AdSdk singleton under Robolectric against the shared SDK server and the log lines
 * tagged "AppsFlyer". Each test resets the shared statics and records how many events the server
 * already holds. It then reads only the events after that count. The server is started once and
 * its event list keeps growing across tests, so seen must be taken in setUp before any SDK call. A
 * fixed Android id makes the device ids that reach the server comparable.
 */
package com.qk.ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;

import com.allatra.gp.TestSupport;
import com.android.billingclient.api.Purchase;
import com.qk.ad.sdk.util.SdkStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
    private final AdSdk sdk = AdSdk.getInstance();
    private Activity activity;
    private SdkServer server;
    /**
     * Size of the server's event list when this test began; events slices from here.
     */
    private int seen;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = TestSupport.server();
        seen = server.events().size();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This fixed Android id is what getDeviceId returns, and its first eight characters are
        // what devShortId must equal below.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    /** The events the server got since the test began, once count of them have arrived. */
    private List<Map<String, String>> events(int count) throws Exception {
        // waitFor idles the main looper until enough events arrive and fails after ten seconds.
        // For example, seen 4 and count 6 wait for a size of at least 10 and return indices 4 to
        // 9. Index 0 is therefore always this test's first event. The slice is copied because the
        // server's list keeps growing.
        TestSupport.waitFor(() -> server.events().size() >= seen + count);
        return new ArrayList<>(server.events().subList(seen, seen + count));
    }

    private static boolean appsFlyerGot(String message, String... parts) {
        // True when some AppsFlyer log line starts with message and contains every part. With no
        // parts, allMatch on an empty stream is true, so only the prefix counts.
        return TestSupport.logs("AppsFlyer").stream().anyMatch(m -> m.startsWith(message) && Arrays.stream(parts).allMatch(m::contains));
    }

    @Test
    public void initWithDevKeyTracksAttributionAndEventsReachServerWithStoredUser() throws Exception {
        // With the Play services package present, the advertising id client returns a 36-character
        // UUID instead of throwing.
        shadowOf(activity.getPackageManager()).addPackage("com.google.android.gms");
        sdk.init3(activity, "google");
        assertTrue(appsFlyerGot("init devKey=YOUR_APPSFLYER_DEV_KEY"));
        Map<String, String> start = events(1).get(0);
        assertEquals("start", start.get("event"));
        assertEquals("google", start.get("channel"));
        assertEquals("9774d56d682e549c", start.get("deviceId"));
        assertEquals("9774d56d", start.get("devShortId"));
        String adid = start.get("adid");
        assertEquals(36, adid.length());
        assertEquals(adid, SdkStorage.read(activity, "qk_ad_sdk_adid", "advertiserId", ""));

        sdk.registerSuccess("1001", "");
        assertTrue(appsFlyerGot("trackEvent af_complete_registration"));
        // With an empty second argument, the registration values logged do not open with
        // af_customer_username=1001.
        assertFalse(appsFlyerGot("trackEvent af_complete_registration {af_customer_username=1001"));
        sdk.updateRoleInfo(true, "r1", "Ann", "12", "5", "S1", "100", "3", "P");
        sdk.paySuccess("9.99", "$9.99", "gem10", "gem", "USD", "o1", "t1", "shop", "10 gems", "gem");
        assertTrue(appsFlyerGot("trackEvent af_purchase", "af_order_id=o1"));
        sdk.paySuccessValidatePurchase("4.99", "$4.99", "gem5", "gem", "USD", "o2", "t2", "shop", "5 gems", "gem", null, "key");
        // A null Purchase sends nothing to AppsFlyer's validation, while the call with a Purchase
        // below does.
        assertFalse(appsFlyerGot("validateAndTrackInAppPurchase"));
        sdk.paySuccessValidatePurchase("4.99", "$4.99", "gem5", "gem", "USD", "o3", "t3", "shop", "5 gems", "gem", new Purchase("{}", "sig"), "key");
        assertTrue(appsFlyerGot("validateAndTrackInAppPurchase 4.99 USD", "af_order_id=o3"));
        // The six events are start, registration, role, the o1 pay, the null-Purchase call (t2,
        // which still reaches the server) and the o3 call. Indices 2 to 4 all carry the stored
        // adid and the user 1001 set by registerSuccess.
        List<Map<String, String>> events = events(6);
        assertEquals("1001", events.get(1).get("username"));
        for (Map<String, String> event : events.subList(2, 5)) {
            assertEquals(adid, event.get("adid"));
            assertEquals("1001", event.get("userId"));
            assertEquals("1001", event.get("username"));
        }
        assertEquals("r1", events.get(2).get("roleId"));
        assertEquals("9.99", events.get(3).get("revenue"));
        assertEquals("t2", events.get(4).get("transactionId"));
    }

    @Test
    public void initWithoutDevKeyOnlyTracksAtServerAndFallsBackToStoredAdid() throws Exception {
        // An empty DEV_KEY in the manifest meta-data keeps init away from AppsFlyer, which is why
        // its log stays empty at the end.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("DEV_KEY", "");
        // Without the Play services package no advertising id can be read, so the adid stored here
        // is what the start event must carry.
        SdkStorage.write(activity, "qk_ad_sdk_adid", "advertiserId", "stored-adid");
        sdk.init2(activity, "huawei", "x=1");
        Map<String, String> start = events(1).get(0);
        assertEquals("stored-adid", start.get("adid"));
        assertEquals("x=1", start.get("extra"));

        sdk.loginSuccess("1002", "ann");
        sdk.completeTutorial(true);
        sdk.trackAppsFlyerEvent("af_level", null);
        // events(2) restarts at seen, so index 0 is the start event again and index 1 is the next
        // event, carrying the login name.
        assertEquals("ann", events(2).get(1).get("username"));
        assertTrue(TestSupport.logs("AppsFlyer").isEmpty());
    }

    @Test
    public void deviceIdsNeedAContext() {
        // Each id getter answers an empty string for a null context.
        assertEquals("", sdk.getDeviceId(null));
        assertEquals("", sdk.getDevShortId(null));
        assertEquals("", sdk.getSerialNum(null));
        assertEquals("9774d56d682e549c", sdk.getDeviceId(activity));
        assertEquals("9774d56d", sdk.getDevShortId(activity));
    }
}
