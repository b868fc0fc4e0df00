/*
 * Each public method names one server path and passes its parameters to post. post form-encodes
 * them, sends them to serverUrl plus that path, and turns the delegate's outcome into a return
 * value or a thrown exception. This relies on HttpPost calling the delegate before it returns,
 * which HttpManagerTest checks.
 */
package com.torrora.android.sdk.network;

import com.allatra.base.HttpDelegate;
import com.allatra.base.HttpManager;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * The user-centre API of the SDK's server. Each call posts its parameters and returns the server's
 * JSON answer, {"result":true,"data":{…}} or {"result":false,"error":{"id":…,"message":…}}. It
 * blocks, so it runs off the main thread.
 */
public class ApiRequests {

    /**
     * The server's address, manifest meta-data "sdk_server_url"; QuickGameSdkService sets it.
     */
    public static String serverUrl;

    /**
     * params are expected in the shape RequestHelper.buildParams gives, with text values and the
     * package name added.
     */
    public static JSONObject fetchUserInfo(HashMap<String, String> params) throws Exception {
        return post("/user/info", params);
    }

    public static JSONObject bindThirdAccount(HashMap<String, String> params) throws Exception {
        return post("/user/bindThird", params);
    }

    public static JSONObject unbindThirdAccount(HashMap<String, String> params) throws Exception {
        return post("/user/unbindThird", params);
    }

    public static JSONObject modifyPassword(HashMap<String, String> params) throws Exception {
        return post("/user/modifyPassword", params);
    }

    public static JSONObject fetchCdKey(HashMap<String, String> params) throws Exception {
        return post("/user/cdkey", params);
    }

    private static JSONObject post(String path, HashMap<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        // HashMap iteration fixes no order, so the order of parameters in the body is unspecified.
        // Keys and values are both encoded, and a null value is not accepted by URLEncoder.
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        // One-element arrays let the anonymous delegate hand its outcome back, since it can only
        // capture final locals.
        final String[] answer = new String[1];
        final Exception[] failure = new Exception[1];
        HttpManager.sharedInstance().HttpPost(serverUrl + path, body.toString(), new HttpDelegate() {
            @Override
            public void Success(int responseCode, InputStream is) {
                // The "\\A" delimiter makes next() return the whole stream as a single token.
                answer[0] = new Scanner(is, "UTF-8").useDelimiter("\\A").next();
            }

            @Override
            public void Error(Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            // The transport's own exception reaches the caller unchanged.
            throw failure[0];
        }
        // An answer that is not a JSON object makes the JSONObject constructor throw.
        return new JSONObject(answer[0]);
    }
}
