/*
 * Stand-in for AIHelp's initialisation callback (see AIHelpSupport).
 */
package net.aihelp.ui.listener;

public interface OnAIHelpInitializedCallback {
    void onAIHelpInitialized();
}
