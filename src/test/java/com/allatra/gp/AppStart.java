package com.allatra.gp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app in its host, Robolectric (the README's start command; not part of the test run):
 * the launcher on a device with GL ES 2.0, the clock run through the launch, each screen printed
 * as it is reached, and the page URL that the game host loads.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void launch() throws ClassNotFoundException {
        TestSupport.giveDeviceGlEs2();
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("screen: " + screen.getClass().getName());
        for (int step = 0; step < 50; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("screen: " + type.getName() + " " + next.getExtras());
                Robolectric.buildActivity(type, next).setup();
            }
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EgretNativeAndroid")) {
            if (item.msg.startsWith("load ")) {
                System.out.println("page: " + item.msg.substring(5));
            }
        }
    }
}
