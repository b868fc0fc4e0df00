package com.torrora.android.sdk.network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a call's arguments into the user-centre API's request parameters.
 */
public class RequestHelper {

    /**
     * Each value becomes its text, a null value an empty one; the package name tells the server
     * which game asks.
     */
    public static HashMap<String, String> buildParams(Context context, HashMap<String, Object> args) {
        HashMap<String, String> params = new HashMap<>();
        for (Map.Entry<String, Object> arg : args.entrySet()) {
            params.put(arg.getKey(), arg.getValue() == null ? "" : String.valueOf(arg.getValue()));
        }
        params.put("packageName", context.getPackageName());
        return params;
    }
}
