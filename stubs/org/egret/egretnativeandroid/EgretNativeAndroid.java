/*
 * Stand-in for the Egret native runtime (a game engine, not rebuilt here). It renders nothing: it
 * checks the device's GL ES version as the engine does, keeps the URL that initialize is given and
 * shows an empty root FrameLayout. Messages go both ways through one registry of named interfaces:
 * callExternalInterface(name, message) hands the message to the interface set under that name.
 * The app sets "callNative" and calls "callJs"; the page side (a test, or a driver) sets "callJs"
 * and calls "callNative". It logs what it is given under the tag "EgretNativeAndroid".
 */
package org.egret.egretnativeandroid;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;
import java.util.Map;

public class EgretNativeAndroid {
    private static final String TAG = "EgretNativeAndroid";

    public final Config config = new Config();
    private final Activity activity;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private FrameLayout rootLayout;
    private String url;

    public EgretNativeAndroid(Activity activity) {
        this.activity = activity;
    }

    public boolean checkGlEsVersion() {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    /**
     * Fails for a URL that is not http or https, which the engine could not load.
     */
    public boolean initialize(String url) {
        String scheme = Uri.parse(url).getScheme();
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            return false;
        }
        this.url = url;
        rootLayout = new FrameLayout(activity);
        Log.i(TAG, "load " + url);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    public void callExternalInterface(String name, String message) {
        Log.i(TAG, name + " " + message);
        INativePlayer.INativeInterface callback = interfaces.get(name);
        if (callback != null) {
            callback.callback(message);
        }
    }

    public void resume() {
        Log.i(TAG, "resume " + url);
    }

    public void pause() {
        Log.i(TAG, "pause " + url);
    }

    /**
     * The engine's settings; the stand-in keeps them and renders nothing.
     */
    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
    }
}
