/*
 * Starts H5MainActivity under Robolectric and checks what its creation sets up. That covers the
 * engine's page load, the window flags, the views stacked over the engine, and the SDK inits and
 * lifecycle calls, seen through the libraries' log tags. A second case covers a device without GL
 * ES 2.
 */
package org.egret.launcher.h5game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.allatra.gp.TestSupport;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameHostTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void hostLoadsPageInEngineUnderSplashAndLoadingView() {
        // The space and ampersand show the type is form-encoded into the URL: a+b%26c.
        H5MainActivity host = TestSupport.startGameHost("a b&c");
        assertTrue(TestSupport.logs("EgretNativeAndroid").contains("load https://game.example/ip/tests/index.php?strType=a+b%26c"));
        assertTrue((host.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(host.getWindow().hasFeature(Window.FEATURE_NO_TITLE));

        ViewGroup content = host.findViewById(android.R.id.content);
        // Content children in order: the engine's root layout at 0, the splash image at 1, and the
        // loading view at 2, whose second child holds the text.
        assertSame(TestSupport.engine(host).getRootFrameLayout(), content.getChildAt(0));
        assertTrue(content.getChildAt(1) instanceof ImageView);
        ViewGroup loading = (ViewGroup) content.getChildAt(2);
        assertEquals("loading...", ((TextView) loading.getChildAt(1)).getText().toString());

        assertTrue(TestSupport.logs("AIHelp").contains("init appKey=YOUR_AIHELP_APP_KEY domain=help.example appId=YOUR_AIHELP_APP_ID"));
        assertTrue(TestSupport.logs("QuickGameManager").containsAll(Arrays.asList("init YOUR_QUICKGAME_PRODUCT_CODE", "onCreate", "onStart", "onResume")));
        // The back key is consumed without being handled and does not finish the activity.
        assertFalse(host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(host.isFinishing());
    }

    @Test
    public void deviceWithoutGlEs2GetsToastAndNoPage() {
        // Without giveDeviceGlEs2 the GL check fails at create, so only a toast is shown, no root
        // layout is made and nothing is loaded.
        H5MainActivity host = Robolectric.buildActivity(H5MainActivity.class).create().get();
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.engine(host).getRootFrameLayout());
        assertTrue(TestSupport.logs("EgretNativeAndroid").isEmpty());
    }
}
