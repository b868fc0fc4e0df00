/*
 * Drives the user-center binder of QuickGameSdkService and checks the broadcasts it answers with,
 * each action under the com.torrora.android.sdk. prefix. next consumes one broadcast per call,
 * idling the main looper until it exists. Assertions must therefore ask for broadcasts in the
 * order the binder sends them. Signed-in cases first log in as a guest through QuickGameManager at
 * the shared SDK server. That server's account state decides the answers: bound accounts and the
 * password.
 */
package com.torrora.android.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.allatra.gp.TestSupport;
import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.model.QGUserHolder;
import com.torrora.android.sdk.model.UserSession;
import com.torrora.android.sdk.network.ApiRequests;
import com.torrora.android.sdk.service.binder.UserCenterBinder;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private static final String PREFIX = "com.torrora.android.sdk.";
    /**
     * Message broadcast when a call gets no usable server answer, either with no session or when
     * the request fails.
     */
    private static final String DEFAULT_MESSAGE = "Network error, please try again later.";
    private UserCenterBinder binder;
    private int seen;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.server();
        // The binder is called directly from onBind, with no ServiceConnection.
        binder = (UserCenterBinder) Robolectric.setupService(QuickGameSdkService.class).onBind(new Intent());
        // Broadcasts already present once the service is set up are skipped, so next starts at the
        // first one this test causes.
        seen = broadcasts().size();
    }

    private static List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    /** The next broadcast of this test, once it has been sent. */
    private Intent next(String action) throws Exception {
        // Waits for one broadcast past those consumed, then takes it. A wrong action fails right
        // here, before the caller reads extras.
        TestSupport.waitFor(() -> broadcasts().size() > seen);
        Intent intent = broadcasts().get(seen++);
        assertEquals(PREFIX + action, intent.getAction());
        return intent;
    }

    private QGUserData guestLogin() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // init has to come first: it stores the server URL and the callback that login uses. The
        // callbacks are empty because the test polls SessionManager instead.
        QuickGameManager.getInstance().init(activity, "YOUR_QUICKGAME_PRODUCT_CODE", new QuickGameManager.SDKCallback() {
            public void onInitFinished(boolean isSuccess) {
            }

            public void onLoginFinished(QGUserData userData, QGUserHolder userHolder) {
            }

            public void onLogout() {
            }

            public void onGooglePlaySub(String productId, String purchaseToken, boolean isAutoRenewing, boolean isAcknowledged) {
            }
        });
        QuickGameManager.getInstance().login(activity);
        // login answers from its own thread and sets the session on the main looper, so waitFor
        // has to idle that looper.
        TestSupport.waitFor(() -> SessionManager.getInstance().getSession() != null);
        return SessionManager.getInstance().getSession().getUserData();
    }

    @Test
    public void callsWithoutSessionReportTheirErrors() throws Exception {
        binder.loadUserInfo();
        assertEquals(DEFAULT_MESSAGE, next("GET_USERINFO_ERROR").getStringExtra("message"));
        binder.queryCdKey();
        assertEquals(DEFAULT_MESSAGE, next("GET_CDKEY_FAIL").getStringExtra("message"));
        binder.bindThirdLogin("g1", "ann@example.com", "8", "at", "apt");
        // Without a session, bind and unbind answer in the data extra with id 0 and an empty
        // message, not in a message extra.
        assertEquals("{\"id\":0,\"message\":\"\"}", next("THIRD_LOGIN_BIND").getStringExtra("data"));
        binder.unbindThirdLogin("g1", "8");
        assertEquals("{\"id\":0,\"message\":\"\"}", next("THIRD_LOGIN_UNBIND").getStringExtra("data"));
        binder.modifyPassword("a", "b");
        assertEquals(DEFAULT_MESSAGE, next("MODIYF_PASSWORD").getStringExtra("message"));

        // A session whose uid the server does not know: the call now reaches the server and passes
        // on its message.
        SessionManager.getInstance().setSession(new UserSession(new QGUserData("999999", "t", "ghost")));
        binder.loadUserInfo();
        assertEquals("unknown user", next("GET_USERINFO_ERROR").getStringExtra("message"));
        // With serverUrl pointed away from the SDK server, the request fails and the default
        // message returns.
        ApiRequests.serverUrl = "http://127.0.0.1:9";
        binder.queryCdKey();
        assertEquals(DEFAULT_MESSAGE, next("GET_CDKEY_FAIL").getStringExtra("message"));
    }

    @Test
    public void userInfoAndCdKeyComeForTheSignedInUser() throws Exception {
        QGUserData user = guestLogin();
        // The stale name proves that loadUserInfo writes the server's name into the session's own
        // QGUserData. For uid 42 it becomes Guest42.
        user.setUserName("stale");
        binder.loadUserInfo();
        assertTrue(next("GET_USERINFO").getBooleanExtra("result", false));
        assertEquals("Guest" + user.getUid(), user.getUserName());

        binder.queryCdKey();
        Intent cdKey = next("GET_CDKEY_SUCCESS");
        assertEquals(12, new JSONObject(cdKey.getStringExtra("data")).getString("cdKey").length());
    }

    @Test
    public void bindAndUnbindFollowTheServersAccount() throws Exception {
        guestLogin();
        binder.bindThirdLogin("g1", "ann@example.com", "8", "at", "apt");
        Intent bound = next("THIRD_LOGIN_BIND");
        assertTrue(bound.getBooleanExtra("result", false));
        assertEquals("g1", new JSONObject(bound.getStringExtra("data")).getString("userOpenId"));

        binder.bindThirdLogin("g2", "bob@example.com", "8", "at", "apt");
        Intent refused = next("THIRD_LOGIN_BIND");
        // A second account of type 8 is refused while g1 stays bound.
        assertFalse(refused.getBooleanExtra("result", true));
        assertEquals("this account type is already bound", new JSONObject(refused.getStringExtra("data")).getString("message"));
        // The refusal is followed by a logout logged under GoogleLogin, which arrives through the
        // main looper.
        TestSupport.waitFor(() -> TestSupport.logs("GoogleLogin").contains("logout"));

        binder.unbindThirdLogin("g1", "8");
        assertTrue(next("THIRD_LOGIN_UNBIND").getBooleanExtra("result", false));
        binder.unbindThirdLogin("g1", "8");
        // Unbinding the same account again answers that it is not bound.
        Intent notBound = next("THIRD_LOGIN_UNBIND");
        assertEquals("this account is not bound", new JSONObject(notBound.getStringExtra("data")).getString("message"));
    }

    @Test
    public void modifyPasswordNeedsTheOldOne() throws Exception {
        guestLogin();
        // The guest has no password yet, so an empty old one is accepted.
        binder.modifyPassword("", "secret1");
        assertTrue(next("MODIYF_PASSWORD").getBooleanExtra("result", false));
        binder.modifyPassword("wrong", "secret2");
        // Two broadcasts are read here in turn: the changed-password notice comes before the
        // refusal of the wrong old password.
        assertEquals("You have changed the password. Please try again next time when you login to the game.",
                next("MODIYF_PASSWORD").getStringExtra("message"));
        assertEquals("the old password is wrong", next("MODIYF_PASSWORD").getStringExtra("message"));
        binder.modifyPassword("secret1", "secret2");
        assertTrue(next("MODIYF_PASSWORD").getBooleanExtra("result", false));
    }
}
