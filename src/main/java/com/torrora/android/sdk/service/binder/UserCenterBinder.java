/*
 * Runs the signed-in player's account requests on the service's executor and reports each outcome
 * back through the service under a named action. These requests fetch the profile, bind or unbind
 * an outside login, change the password and fetch a CD key. Each public method first checks that
 * SessionManager holds a session with user data. It then puts the uid and its own fields into a
 * map, has RequestHelper.buildParams turn that into request parameters, calls the matching
 * ApiRequests method and reads the boolean "result" field of the reply. Success posts the reply's
 * "data" object or only a success flag; failure posts the "error" object or, through sendError, a
 * single message string.
 */
package com.torrora.android.sdk.service.binder;

import android.os.Binder;
import android.text.TextUtils;
import android.util.Log;

import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.network.ApiRequests;
import com.torrora.android.sdk.network.RequestHelper;
import com.torrora.android.sdk.model.UserSession;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.service.SessionManager;
import com.torrora.android.sdk.thirdlogin.FacebookLogin;
import com.torrora.android.sdk.thirdlogin.GoogleLogin;
import com.torrora.android.sdk.thirdlogin.LogoutListener;
import com.torrora.android.sdk.utils.PasswordEncoder;
import com.torrora.android.sdk.utils.res.StringResources;
import com.torrora.android.sdk.utils.log.QGLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterBinder extends Binder {
    /**
     * Shared by every request: it supplies the Context for parameter building and string lookup,
     * the executor that runs each task, and the sendResult, sendStatus and sendErrorMessage
     * channels that carry outcomes out.
     */
    private QuickGameSdkService service;
    public UserCenterBinder(QuickGameSdkService service) {
        this.service = service;
    }
    /**
     * 加载用户的更多信息
     */
    public void loadUserInfo() {
        // The session is checked on the calling thread, so a missing session or user data is
        // reported at once under GET_USERINFO_ERROR without scheduling network work; the task
        // reads the session again from SessionManager when it runs.
        UserSession session = SessionManager.getInstance().getSession();
        if (null == session || null == session.getUserData()) {
            sendError("com.torrora.android.sdk.GET_USERINFO_ERROR", null);
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> values = new HashMap<>();
                    values.put("uid", SessionManager.getInstance().getSession().getUserData().getUid());

                    HashMap<String, String> params = RequestHelper.buildParams(service, values);
                    JSONObject result = ApiRequests.fetchUserInfo(params);
                    Log.d("QGUserCenterBinder", "userInfoResult======" + result.toString());
                    // A true "result" is not enough: success is posted only after parseUserInfo
                    // also returns true, and that success post carries no payload, only the true
                    // flag.
                    if (result.getBoolean("result")) {
                        JSONObject data = result.getJSONObject("data");
                        if (SessionManager.getInstance().parseUserInfo(data)) {
                            service.sendResult("com.torrora.android.sdk.GET_USERINFO", true, null);
                        } else {
                            QGLog.e("QGUserCenterBinder", "Parse User Info Error");
                            sendError("com.torrora.android.sdk.GET_USERINFO_ERROR", null);
                        }
                    } else {
                        // Passing the reply lets sendError forward the server's own error.message
                        // text instead of the default string.
                        sendError("com.torrora.android.sdk.GET_USERINFO_ERROR", result);
                    }
                } catch (Exception e) {
                    // Any failure in building, requesting or parsing ends here as the generic
                    // GET_USERINFO_ERROR, including a null reply or one without "result" or
                    // "data".
                    e.printStackTrace();
                    sendError("com.torrora.android.sdk.GET_USERINFO_ERROR", null);
                }
            }
        };
        service.execute(task);
    }
    /**
     * 将第三方账号绑定到当前游戏帐号(包括FB和谷歌等)
     */
    public void bindThirdLogin(String userOpenId, String otherAccountName, String openType, String accessToken, String appToken) {
        // Here the session check runs inside the task, so a missing session is reported on the
        // executor thread. It is reported through sendResult with a {"id":0,"message":""} payload
        // under THIRD_LOGIN_BIND, not through sendError, and the same payload is posted when the
        // request or reply parsing throws.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (SessionManager.getInstance().getSession() == null) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("id", 0);
                        obj.put("message", "");
                        service.sendResult("com.torrora.android.sdk.THIRD_LOGIN_BIND", false, obj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                UserSession session = SessionManager.getInstance().getSession();
                if (null == session.getUserData()) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("id", 0);
                        obj.put("message", "");
                        service.sendResult("com.torrora.android.sdk.THIRD_LOGIN_BIND", false, obj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                try {
                    // The request carries the current uid together with the open id, account name,
                    // open type and both tokens as passed in; none of them is checked for null or
                    // empty here.
                    HashMap<String, Object> values = new HashMap<>();
                    values.put("uid", session.getUserData().getUid());
                    values.put("userOpenId", userOpenId);
                    values.put("otherAccountName", otherAccountName);
                    values.put("openType", openType);
                    values.put("access_token",accessToken);
                    values.put("appToken",appToken);
                    HashMap<String, String> params = RequestHelper.buildParams(service, values);
                    JSONObject result = ApiRequests.bindThirdAccount(params);
                    boolean isSuccess = result.getBoolean("result");
                    Log.d("QGUserCenterBinder",result.toString());
                    if(isSuccess)
                    {
                        // A reply whose "data" member, or on failure "error" member, is missing or
                        // not an object makes getJSONObject throw, which lands in the catch block
                        // and posts the generic failure payload instead.
                        service.sendResult("com.torrora.android.sdk.THIRD_LOGIN_BIND", isSuccess, result.getJSONObject("data").toString());
                    }
                    else
                    {
                        service.sendResult("com.torrora.android.sdk.THIRD_LOGIN_BIND", isSuccess, result.getJSONObject("error").toString());
                        // After a failed bind, an openType of "8" starts a logout on a fresh
                        // GoogleLogin, and "6" does the same on a fresh FacebookLogin; the
                        // listeners only log, and both run after the failure result has been
                        // posted.
                        if("8".equals(openType)) {
                            Log.d("QGUserCenterBinder", "绑定Google失败");
                            GoogleLogin googleLogin = new GoogleLogin();
                            googleLogin.setLogoutListener(new LogoutListener() {
                                @Override
                                public void onLogout() {
                                    Log.e("QGUserCenterBinder", "google logout");
                                }
                            });
                            googleLogin.logout();
                        }
                        if("6".equals(openType)) {
                            Log.d("QGUserCenterBinder", "绑定facebook失败");
                            FacebookLogin facebookLogin = new FacebookLogin();
                            facebookLogin.setLogoutListener(new LogoutListener() {
                                @Override
                                public void onLogout() {
                                    Log.e("QGUserCenterBinder", "facebook logout");
                                }
                            });
                            facebookLogin.logout();
                        }
                    }
                } catch (Exception e) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("id", 0);
                        obj.put("message", "");
                        service.sendResult("com.torrora.android.sdk.THIRD_LOGIN_BIND", false, obj.toString());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        };
        service.execute(task);
    }

    /**
     * Uses the same checks and the same generic {"id":0,"message":""} failure payload as
     * bindThirdLogin, but under THIRD_LOGIN_UNBIND, and sends only the uid, open id and open type;
     * a failed unbind starts no outside logout.
     */
    public void unbindThirdLogin(String userOpenId, String openType) {
        Runnable task = new Runnable() {
            @Override
            public void run() {

                Log.d("QGUserCenterBinder", "unBindThirdLogin");
                if (SessionManager.getInstance().getSession() == null) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("id", 0);
                        obj.put("message", "");
                        service.sendResult("com.torrora.android.sdk.THIRD_LOGIN_UNBIND", false, obj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                if (SessionManager.getInstance().getSession().getUserData() == null) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("id", 0);
                        obj.put("message", "");
                        service.sendResult("com.torrora.android.sdk.THIRD_LOGIN_UNBIND", false, obj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // Read once after both checks, so the request uses the user data object held at
                // this moment.
                QGUserData userData = SessionManager.getInstance().getSession().getUserData();

                try {
                    HashMap<String, Object> values = new HashMap<>();
                    values.put("uid", userData.getUid());
                    values.put("userOpenId", userOpenId);
                    values.put("openType", openType);
                    HashMap<String, String> params = RequestHelper.buildParams(service, values);
                    JSONObject result = ApiRequests.unbindThirdAccount(params);
                    boolean isSuccess = result.getBoolean("result");
                    if(isSuccess)
                    {
                        service.sendResult("com.torrora.android.sdk.THIRD_LOGIN_UNBIND", isSuccess, result.getJSONObject("data").toString());
                    }
                    else
                    {
                        service.sendResult("com.torrora.android.sdk.THIRD_LOGIN_UNBIND", isSuccess, result.getJSONObject("error").toString());
                    }
                } catch (Exception e) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("id", 0);
                        obj.put("message", "");
                        service.sendResult("com.torrora.android.sdk.THIRD_LOGIN_UNBIND", false, obj.toString());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        };
        service.execute(task);
    }

    /**
     * 修改密码
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     */
    public void modifyPassword(String oldPassword, String newPassword) {

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Both pre-checks pass no reply to sendError, so listeners get the default error
                // message under MODIYF_PASSWORD.
                if (SessionManager.getInstance().getSession() == null) {
                    sendError("com.torrora.android.sdk.MODIYF_PASSWORD", null);
                    return;
                }
                QGUserData userData = SessionManager.getInstance().getSession().getUserData();
                if (null == userData) {
                    sendError("com.torrora.android.sdk.MODIYF_PASSWORD", null);
                    return;
                }

                try {
                    HashMap<String, Object> values = new HashMap<>();
                    values.put("uid", userData.getUid());
                    // Both passwords go through PasswordEncoder.encode before entering the map, so
                    // the map holds only the encoded forms.
                    values.put("oldPassword", PasswordEncoder.encode(oldPassword));
                    values.put("newPassword", PasswordEncoder.encode(newPassword));
                    HashMap<String, String> params = RequestHelper.buildParams(service, values);
                    JSONObject result = ApiRequests.modifyPassword(params);
                    if (result.getBoolean("result")) {
                        service.sendStatus("com.torrora.android.sdk.MODIYF_PASSWORD", true);
                    } else {
                        // A rejected change posts two error messages under the same action: first
                        // this fixed English text, then, via sendError, the server's error.message
                        // or the default string.
                        service.sendErrorMessage("com.torrora.android.sdk.MODIYF_PASSWORD", "You have changed the password. Please try again next time when you login to the game.");
                        sendError("com.torrora.android.sdk.MODIYF_PASSWORD", result);
                    }
                } catch (Exception e) {
                    // Exceptions, including a null reply or a missing "result", are reported with
                    // the default message only, without the fixed text above.
                    sendError("com.torrora.android.sdk.MODIYF_PASSWORD", null);
                }
            }
        };
        service.execute(task);
    }

    public void queryCdKey() {
        // As in loadUserInfo, the session is checked before scheduling, so a missing session
        // reports GET_CDKEY_FAIL immediately through sendError.
        UserSession session = SessionManager.getInstance().getSession();
        if (null == session || null == session.getUserData()) {
            sendError("com.torrora.android.sdk.GET_CDKEY_FAIL", null);
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> values = new HashMap<>();
                    values.put("uid", SessionManager.getInstance().getSession().getUserData().getUid());

                    HashMap<String, String> params = RequestHelper.buildParams(service, values);
                    JSONObject cdkeyResult = ApiRequests.fetchCdKey(params);
                    Log.d("QGUserCenterBinder", "cdkeyResult="+cdkeyResult.toString());
                    boolean isSuccess = cdkeyResult.getBoolean("result");
                    // Success goes to GET_CDKEY_SUCCESS with the "data" object and failure to
                    // GET_CDKEY_FAIL with the "error" object. GET_CDKEY_FAIL listeners can
                    // therefore receive either a sendResult payload, or a sendErrorMessage text
                    // from the pre-check or the catch below.
                    if(isSuccess)
                    {
                        service.sendResult("com.torrora.android.sdk.GET_CDKEY_SUCCESS", isSuccess, cdkeyResult.getJSONObject("data").toString());
                    }
                    else
                    {
                        service.sendResult("com.torrora.android.sdk.GET_CDKEY_FAIL", isSuccess, cdkeyResult.getJSONObject("error").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendError("com.torrora.android.sdk.GET_CDKEY_FAIL", null);
                }
            }
        };
        service.execute(task);
    }
    /**
     * 发送错误消息
     * @param errName 错误类型
     * @param result 结果集
     */
    private void sendError(String errName, JSONObject result) {
        // Turns an optional server reply into one message string: for {"error":{"message":"Bad
        // uid"}} it sends "Bad uid". A non-object "error" or a missing "message" key throws
        // JSONException and falls back to the default resource string, as do a null reply, a reply
        // without "error" and an empty message.
        String message = null;
        if (null != result && result.has("error")) {
            try {
                message = result.getJSONObject("error").getString("message");
            } catch (JSONException e) {
                message = service.getString(StringResources.defaultErrorMessage);
            }
        }
        if (TextUtils.isEmpty(message)) {
            message = service.getString(StringResources.defaultErrorMessage);
        }

        service.sendErrorMessage(errName, message);
    }
}
