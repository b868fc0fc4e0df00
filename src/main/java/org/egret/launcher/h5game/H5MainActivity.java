/*
 * Hosts an Egret native player that loads a web game page, shows a splash image until the game
 * reports it has loaded, and bridges the game's script calls to SDKCenter. onCreate configures the
 * player, initializes the help and SDK libraries and registers the "callNative" interface. It then
 * loads a page whose strType query comes from the launching Intent. Script messages arrive as JSON
 * with a funcName and sometimes Params; getters answer through the "callJs" interface, while
 * actions get no reply, and lifecycle callbacks are forwarded to SDKCenter.sdkInstance.
 */
package org.egret.launcher.h5game;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.allatra.base.LoadingViewManager;
import com.allatra.gp.R;
import com.allatra.gp.SDKCenter;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Currency;

import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONObject;

public class H5MainActivity extends Activity implements OnAIHelpInitializedCallback {
    /**
     * Created first in onCreate and used by every later step: the GL check, configuration, the
     * bridge interface, page loading, and resume and pause.
     */
    private EgretNativeAndroid nativeAndroid;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is set, which holds because
        // setContentView is reached only after configuration and page initialization.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // create nativeAndroid
        nativeAndroid = new EgretNativeAndroid(this);
        // check config
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            // Without OpenGL ES 2.0, onCreate stops after the toast, so no content view, SDK setup
            // or bridge is installed; the lifecycle methods below still run.
            return;
        }
        /**
         * set config
         */

        //显示fps
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        nativeAndroid.config.immersiveMode = true;
        nativeAndroid.config.useCutout = true;
        AIHelpSupport.init(this, "YOUR_AIHELP_APP_KEY", "help.example", "YOUR_AIHELP_APP_ID");
        AIHelpSupport.setOnAIHelpInitializedCallback(this);
        SDKCenter.init(this,0);
        SDKCenter.setEgretLauncher(nativeAndroid);
        // Registration comes before initialize, so the handler exists before the page is
        // requested.
        setExternalInterfaces();
        Intent intent = getIntent();
        String strType = intent.getStringExtra("strType");
        // A missing "strType" extra becomes the text "null" through String.valueOf, so the query
        // reads strType=null instead of being dropped; other values are encoded as UTF-8, e.g. "a
        // b" becomes "a+b".
        String url = "https://game.example/ip/tests/index.php?strType=" + encodeQueryValue(strType);
        if (!nativeAndroid.initialize(url)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }
        setContentView(nativeAndroid.getRootFrameLayout());

        showFlashForLoadingGame();

    }


    /**
     * Static, so one app-events logger is shared by every instance of this activity;
     * getAppEventLogger creates it lazily with the first instance as its context.
     */
    private static AppEventsLogger logger;

    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this unchecked wrap only keeps a checked
            // exception out of the signature.
            throw new IllegalStateException(e);
        }
    }

    private ImageView mLoadingImageView = null;
    private void showFlashForLoadingGame() {
		// Runs after setContentView, so the splash image lies on top of the player's root layout,
		// at the bottom and stretched horizontally, with the LoadingViewManager hint shown
		// alongside.
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.BOTTOM | Gravity.FILL_HORIZONTAL;

        mLoadingImageView = new ImageView(this);
        mLoadingImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mLoadingImageView.setImageResource(R.drawable.startpage);
        this.addContentView(mLoadingImageView, layoutParams);

        LoadingViewManager.with(this)
                .setHintText("loading...")
                .build();
    }
	/**
	 * Called only for the script's "gameLoaded" message; the null check covers a call made before
	 * the splash image exists.
	 */
	private void hideFlashOnGameLoaded() {
        if (null != mLoadingImageView) {
          mLoadingImageView.setVisibility(View.GONE);
        }
        LoadingViewManager.dismiss();
    }

    private void setExternalInterfaces() {
        /**
         * to Native
         */
        nativeAndroid.setExternalInterface("callNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("GDZSH5GAME", "callNative:" + message);
                // funcName and retValue start empty and isNeedCallback starts true; branches that
                // perform an action clear the flag. Only the getters, getRuningSdk and showLoginUI
                // before SDK initialization reply, and that last case replies "1".
                String funcName = "";
                boolean isNeedCallback = true;
                String retValue = "";
                try {
                    // A malformed message, a missing funcName or Params, or a bad number in any
                    // branch throws and returns through the catch below without replying to the
                    // script.
                    JSONObject object = new JSONObject(message);
                    funcName = object.getString("funcName");
                    if ("showLoginUI".equalsIgnoreCase(funcName)) {
                        if(SDKCenter.getInitSuccessfully() == true) {
                            LoadingViewManager.dismiss();
                            SDKCenter.showLoginUI();
                            isNeedCallback = false;
                        }
                        else{
                            Log.d("GDZSH5GAME","SDK初始化未完成");
                            retValue = "1";
                        }

                    }else if ("getUId".equalsIgnoreCase(funcName)){
                        retValue = SDKCenter.getUId();
                    } else if ("getLoginToken".equalsIgnoreCase(funcName)){
                        retValue = SDKCenter.getLoginToken();
                    } else if ("getUserName".equalsIgnoreCase(funcName)){
                        retValue = SDKCenter.getUserName();
                    } else if ("actForProduct".equalsIgnoreCase(funcName)){
                        JSONObject params = object.getJSONObject("Params");
                        SDKCenter.actForProductByJson(params);
                        isNeedCallback = false;
                    } else if ("setUserInfo".equalsIgnoreCase(funcName)) {
                        JSONObject params = object.getJSONObject("Params");
                        SDKCenter.setUserInfoByJson(params);
                        isNeedCallback = false;
                    } else if("getRuningSdk".equalsIgnoreCase(funcName)){
                        // The reply is "1," followed by the SDK's language value, e.g. "1,en" when
                        // that value is "en".
                        retValue = "1,"+ SDKCenter.getLocalLanguage();
                    }
                    else if ("gameLoaded".equalsIgnoreCase(funcName)) {
                        hideFlashOnGameLoaded();
                        isNeedCallback = false;
                    } else if ("reloadGame".equalsIgnoreCase(funcName)) {
                        SDKCenter.logout();
                        isNeedCallback = false;
                    }
                    else if("adjPurchaseFinish".equalsIgnoreCase(funcName))
                    {
                        JSONObject params = object.getJSONObject("Params");
                        // Revenue is parsed as a double, and revenue*100 is rounded to whole cents,
                        // so "9.99" gives 999. TapDB always receives "USD", whatever the "currency"
                        // field says.
                        double revenue = Double.parseDouble(params.getString("revenue"));
                        SDKCenter.statTrackAdjustPayEvent(revenue,params.getString("currency"));
                        // isThird and contentId are read after the Adjust event is sent, so a
                        // missing key stops here with that event already sent and nothing sent to
                        // TapDB; only an isThird of "1" adds the TapDB order.
                        String isThird = params.getString("isThird");
                        String contentId = params.getString("contentId");
                        if(isThird.equalsIgnoreCase("1"))
                        {
                            String orderId = params.getString("orderId");
                            SDKCenter.tapDBPaySuccess(orderId,contentId,Math.round(revenue*100),"USD","");
                        }
                        // This parses the original revenue string, not the double. An unknown
                        // currency code throws here, after the Adjust and TapDB events have
                        // already been sent.
                        getAppEventLogger().logPurchase(new BigDecimal(params.getString("revenue")), Currency.getInstance(params.getString("currency")));
                        isNeedCallback = false;
                    }
                    else if("tapDBPaySuccess".equalsIgnoreCase(funcName))
                    {
                        JSONObject params = object.getJSONObject("Params");
                        // amount must be a whole number: "999" gives 999, while "9.99" throws
                        // NumberFormatException and nothing is sent.
                        SDKCenter.tapDBPaySuccess(params.getString("orderId"),params.getString("product"),Long.parseLong(params.getString("amount")),"USD","");
                        isNeedCallback = false;
                    }
                    else if("adjCreateRoleDone".equalsIgnoreCase(funcName))
                    {
                        SDKCenter.statTrackAdjustEvent("adjCreateRoleDone");
                        isNeedCallback = false;
                    }
                    else if("aiHelpClientServer".equalsIgnoreCase(funcName))
                    {
                        SDKCenter.openOnlineAiHelp();
                        isNeedCallback = false;
                    }
                    else {
                        // Unknown function names are ignored and get no reply.
                        isNeedCallback = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    if (isNeedCallback) {
                        // The reply echoes the function name with its value, e.g.
                        // {"funcName":"getUId","retValue":"123"}; a null getter value removes the
                        // retValue key, since JSONObject.put with null drops the mapping.
                        nativeAndroid.callExternalInterface("callJs",
                                new JSONObject().put("funcName", funcName).put("retValue", retValue).toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private AppEventsLogger getAppEventLogger() {
        if (logger == null) {
            // Only the first call creates the logger; later calls return that same logger, even
            // from a newer activity instance.
            logger = AppEventsLogger.newLogger(this);
        }
        return logger;
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKCenter.sdkInstance.onStart(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The player is resumed before SDKCenter is told, and in onPause it is paused before
        // SDKCenter is told.
        nativeAndroid.resume();
        SDKCenter.sdkInstance.onResume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        nativeAndroid.pause();
        SDKCenter.sdkInstance.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKCenter.sdkInstance.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKCenter.sdkInstance.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result and permission result is passed on to SDKCenter after the
        // platform's own handling.
        SDKCenter.sdkInstance.onActivityResult(requestCode,resultCode,data);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKCenter.sdkInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns false before the superclass runs, so Activity's own back handling is not
        // reached from this method; other keys go to the default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Registered as the help library's callback in onCreate; its completion needs no work here.
     */
    @Override
    public void onAIHelpInitialized() {
    }
}
