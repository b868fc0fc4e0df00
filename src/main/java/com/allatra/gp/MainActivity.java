/*
 * Launcher screen that shows a splash image, starts Adjust attribution, then hands off to
 * H5MainActivity with the attribution network as the "strType" extra. Two paths can start the
 * hand-off. One is the attribution-changed listener, which also saves the attribution fields to a
 * file in the app's files directory. The other is a check of Adjust's cached attribution 500 ms
 * after onCreate. Whichever runs first goes on; the other sees the shared static flag and does
 * nothing. startH5MainPage then waits 2 s more, keeping the splash visible, before it starts the
 * game page and finishes this activity.
 */
package com.allatra.gp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.OnAttributionChangedListener;
import com.allatra.startpage.StartPage;

import java.io.File;
import java.io.FileOutputStream;

import org.egret.launcher.h5game.H5MainActivity;

public class MainActivity extends Activity {

    private final String TAG = "MainActivity";
	/**
	 * Absolute path of the attribution file, set in onCreate before Adjust receives the config;
	 * the listener writes to it.
	 */
	private String adjustAttributionPath;
    /**
     * Static, so it lives as long as the process. Whichever path runs first sets it, either the
     * attribution listener or the 500 ms check. The H5 page is then started only once, even when
     * MainActivity is re-created (a rotation); a fresh launch clears it and opens the page again.
     */
    private static boolean listenerStatus;
    /**
     * Set to this in onCreate; the delayed runnable in startH5MainPage uses it as the Intent
     * context and to finish the activity.
     */
    private Activity mMainActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //已被带到前台时直接结束
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        if (savedInstanceState == null) {
            listenerStatus = false;
        }
        setContentView(R.layout.activity_main);
        showStartPage();
        mMainActivity = this;
        // The listener below is attached to this config before the config is handed to
        // Adjust.onCreate.
        AdjustConfig adjustConfig = new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION);
        adjustAttributionPath = getFilesDir().getPath() + File.separator + "adjustAttibution.txt";
        Log.e(TAG, "Prepare Init AdjustConfig-->:  "+adjustAttributionPath);
        adjustConfig.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                @Override
                public void onAttributionChanged(AdjustAttribution attribution) {
                    // Ignored once either the listener or the 500 ms check has already started the
                    // hand-off.
                    if(!listenerStatus){
                        Log.e(TAG, "trackerToken-->  " + attribution.trackerToken);
                        Log.e(TAG, "trackerName-->   " + attribution.trackerName);
                        Log.e(TAG, "network-->    " + attribution.network);
                        Log.e(TAG, "campaign-->    " + attribution.campaign);
                        Log.e(TAG, "adgroup-->    " + attribution.adgroup);
                        Log.e(TAG, "creative-->     " + attribution.creative);
                        Log.e(TAG, "clickLabel-->     " + attribution.clickLabel);
                        Log.e(TAG, "adid -->     " + attribution.adid);
                        // Fields are joined with ';' in this order: network, trackerName, adid,
                        // campaign, adgroup, creative, clickLabel, trackerToken. A null field is
                        // written as the text "null", so with only network and trackerName set to
                        // "net1" the file holds "net1;net1;null;null;null;null;null;null".
                        String content = attribution.network+";"+attribution.trackerName+";"+
                                attribution.adid+";"+
                                attribution.campaign+";"+
                                attribution.adgroup+";"+
                                attribution.creative+";"+
                                attribution.clickLabel+";"+
                                attribution.trackerToken;
                        File adjustFile = new File(adjustAttributionPath);
                        File parentFile = new File(getFilesDir().getPath());
                        if(!parentFile.exists()){
                            parentFile.mkdirs();
                        }
                        if(!adjustFile.exists()){
                            try {
                                Log.e(TAG, "创建文件");
                                adjustFile.createNewFile();
                            } catch (Exception e) {
                                Log.e(TAG, e.toString());
                            }
                        }
                        byte[] bytes = content.getBytes();
                        FileOutputStream outputStream = null;
                        try {
                            // FileOutputStream without append truncates the file, so it keeps only
                            // the latest attribution.
                            outputStream = new FileOutputStream(adjustFile);
                            outputStream.write(bytes, 0, bytes.length);
                            outputStream.close();
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                        // The hand-off goes on even when writing the file failed, because I/O
                        // errors are only logged.
                        startH5MainPage(attribution.network);
                        listenerStatus = true;
                    }
                }
            });
        Adjust.onCreate(adjustConfig);

        // Fallback for when the listener has not fired. After 500 ms the cached attribution, if
        // Adjust already has one, starts the hand-off. With none cached nothing happens here, and
        // only the listener can start it later.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        AdjustAttribution attribution = Adjust.getAttribution();
                        if(attribution != null){
                            if(!listenerStatus){
                                startH5MainPage(attribution.network);
                                listenerStatus = true;
                            }
                        }
                    }
                },
                500
        );
    }

    /**
     * Posts the switch 2000 ms later, so this activity stays visible during the delay. Starting
     * the H5 page and finishing this activity both run inside the posted runnable.
     */
    public void startH5MainPage(final String network){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("strType", network);
                intent.setClass(mMainActivity, H5MainActivity.class);
                MainActivity.this.startActivity(intent);
                // Zero for both resources suppresses the transition animation for the switch.
                overridePendingTransition(0,0);
                mMainActivity.finish();
            }
        }, 2000);
    }


    /**
     * Initialises the StartPage singleton with the startpage drawable on a white background and
     * shows it 100 ms later. Any exception, such as a missing resource, is printed, and the launch
     * continues without the splash.
     */
    private void showStartPage() {
        try {
            Drawable d = getResources().getDrawable(R.drawable.startpage);
            StartPage.sharedInstance().init(this, d, Color.WHITE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    StartPage.sharedInstance().showStartPage();
                }
            }, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adjust.onResume here and Adjust.onPause below bracket the foreground time that the
        // Adjust SDK counts as a session.
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void finish() {
        super.finish();
        //关闭窗体动画显示
        this.overridePendingTransition(0,0);
    }
}
