package com.torrora.android.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qk.ad.sdk.util.AppConfig;
import com.torrora.android.sdk.network.ApiRequests;
import com.torrora.android.sdk.service.binder.UserCenterBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's user-centre service. Binding it hands out a UserCenterBinder, whose requests run here
 * off the main thread; their outcomes go out as broadcasts to this app under the binder's action
 * names, with the extras "result" (boolean), "data" and "message".
 */
public class QuickGameSdkService extends Service {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate() {
        super.onCreate();
        ApiRequests.serverUrl = AppConfig.getString(this, "sdk_server_url");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new UserCenterBinder(this);
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public void sendResult(String action, boolean result, String data) {
        sendBroadcast(outcome(action, result).putExtra("data", data));
    }

    public void sendStatus(String action, boolean result) {
        sendBroadcast(outcome(action, result));
    }

    public void sendErrorMessage(String action, String message) {
        sendBroadcast(outcome(action, false).putExtra("message", message));
    }

    private Intent outcome(String action, boolean result) {
        return new Intent(action).setPackage(getPackageName()).putExtra("result", result);
    }
}
