/*
 * Drives MainActivity's launch through Robolectric's looper clock. The launch paints the launch
 * background and passes resume and pause to the log under the Adjust tag. It writes the
 * attribution file on first run, opens StartPageActivity, and about two seconds in opens
 * H5MainActivity with the attribution as "strType". A launch brought to the front finishes at
 * once, and the start page closes one second after it is shown.
 */
package com.allatra.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.allatra.startpage.StartPage;
import com.allatra.startpage.StartPageActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.egret.launcher.h5game.H5MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private static void idle(long millis) {
        // Advancing the looper clock runs every delayed post that falls due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void launchWritesAttributionThenOpensGameHostWithNetwork() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ShadowActivity shadow = shadowOf(main);
        ViewGroup content = main.findViewById(android.R.id.content);
        assertEquals(main.getColor(R.color.launch_background), ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
        assertTrue(TestSupport.logs("Adjust").contains("onResume"));

        File file = new File(main.getFilesDir(), "adjustAttibution.txt");
        // The first launch writes eight ';'-separated fields: "Organic" followed by seven nulls.
        assertEquals("Organic;null;null;null;null;null;null;null", new String(Files.readAllBytes(file.toPath())));

        // The start page opens within 100 ms, nothing follows up to 1900 ms, and the game host
        // opens by 2100 ms.
        idle(100);
        assertEquals(StartPageActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        idle(1800);
        assertNull(shadow.getNextStartedActivity());
        idle(200);
        Intent h5 = shadow.getNextStartedActivity();
        assertEquals(H5MainActivity.class.getName(), h5.getComponent().getClassName());
        assertEquals("Organic", h5.getStringExtra("strType"));
        // MainActivity finishes once it has handed off to the game host.
        assertTrue(main.isFinishing());
        controller.pause();
        assertTrue(TestSupport.logs("Adjust").contains("onPause"));
    }

    @Test
    public void laterLaunchOpensGameHostFromKeptAttributionAfter500ms() {
        // A first launch runs to the end so the attribution file exists for the second launch.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(2000);
        TestSupport.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        File file = new File(main.getFilesDir(), "adjustAttibution.txt");
        // The file is deleted right after setup, yet "Organic" still arrives, so the value is read
        // during setup.
        assertTrue(file.delete());

        idle(2400);
        ShadowActivity shadow = shadowOf(main);
        assertEquals(StartPageActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // Only the start page has been opened in the first 2400 ms.
        assertNull(shadow.getNextStartedActivity());
        idle(200);
        assertEquals("Organic", shadow.getNextStartedActivity().getStringExtra("strType"));
        // A later launch does not write the file again.
        assertFalse(file.exists());
    }

    @Test
    public void broughtToFrontFinishesAtOnce() {
        // A launch carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT finishes at once and never opens the
        // start page, even after 3 s.
        Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(main.isFinishing());
        idle(3000);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void startPageShowsImageOverColourAndClosesOneSecondAfterShown() {
        // Marks the start page to be shown before the launch, so it has an image to display.
        StartPage.sharedInstance().showStartPage();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        Intent intent = shadowOf(main).getNextStartedActivity();
        StartPageActivity page = Robolectric.buildActivity(StartPageActivity.class, intent).setup().get();
        ImageView image = page.findViewById(R.id.startpage_imageview);
        assertTrue(image.getDrawable() != null);
        // -1 is the colour int 0xFFFFFFFF, opaque white.
        assertEquals(-1, ((ColorDrawable) page.findViewById(R.id.startpage_relative_layout).getBackground()).getColor());
        idle(999);
        // At 999 ms the page is still open; one more millisecond reaches the one-second close.
        assertFalse(page.isFinishing());
        idle(1);
        assertTrue(page.isFinishing());
    }
}
