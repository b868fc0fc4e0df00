package com.allatra.gp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import com.allatra.startpage.StartPage;
import com.torrora.android.sdk.service.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.launcher.h5game.H5MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import server.SdkServer;

/**
 * What the tests share. Robolectric keeps the app's static fields from one test to the next, so
 * reset puts the ones that the jobs read back as a fresh process has them.
 */
public final class TestSupport {
    private static SdkServer server;

    public static void reset() {
        setStaticField(StartPage.class, "s_instance", null);
        setStaticField(SDKCenter.class, "s_isInit", false);
        setStaticField(SDKCenter.class, "s_initResult", 1);
        setStaticField(SDKCenter.class, "lastClickTime", 0L);
        SessionManager.getInstance().setSession(null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ShadowLog.clear();
    }

    /** The SDK platform's server stand-in, on the manifest's port, started once for all tests. */
    public static SdkServer server() throws Exception {
        if (server == null) {
            server = SdkServer.start(SdkServer.PORT);
        }
        return server;
    }

    public static void giveDeviceGlEs2() {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    /** Opens the game host as MainActivity does, on a device with GL ES 2. */
    public static H5MainActivity startGameHost(String strType) {
        giveDeviceGlEs2();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5MainActivity.class).putExtra("strType", strType);
        return Robolectric.buildActivity(H5MainActivity.class, intent).setup().get();
    }

    public static EgretNativeAndroid engine(H5MainActivity host) {
        return ReflectionHelpers.getField(host, "nativeAndroid");
    }

    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Runs the main looper until the condition holds, for work that other threads hand to it. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.nanoTime() + 10_000_000_000L; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.nanoTime() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
