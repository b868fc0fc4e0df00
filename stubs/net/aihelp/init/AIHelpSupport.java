/*
 * Stand-in for AIHelp (a customer support service, not rebuilt here): it logs what it is given
 * under the tag "AIHelp" and reports itself initialised.
 */
package net.aihelp.init;

import android.content.Context;
import android.util.Log;

import net.aihelp.config.ConversationConfig;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

public class AIHelpSupport {
    private static final String TAG = "AIHelp";

    public static void init(Context context, String appKey, String domain, String appId) {
        Log.i(TAG, "init appKey=" + appKey + " domain=" + domain + " appId=" + appId);
    }

    public static void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback callback) {
        callback.onAIHelpInitialized();
    }

    public static void showConversation(ConversationConfig config) {
        Log.i(TAG, "showConversation alwaysShowHumanSupportButtonInBotPage="
                + config.alwaysShowHumanSupportButtonInBotPage);
    }
}
