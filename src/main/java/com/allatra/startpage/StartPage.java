package com.allatra.startpage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * Singleton holding what StartPageActivity displays. init must run before showStartPage.
 */
public class StartPage extends Object {

    private static StartPage s_instance;

    private Activity s_mainActivity = null;

    public int BackgroundColor = 0xFFFFFFFF;

    public Drawable StartPage = null;

    public static StartPage sharedInstance() {
        if (s_instance == null)
            s_instance = new StartPage();
        return s_instance;
    }

    public void init(Activity activity, Drawable drawable, int int_color) {
        this.s_mainActivity = activity;
        this.StartPage = drawable;
        this.BackgroundColor = int_color;
    }

    public void showStartPage() {
        // Before init there is no activity to start from, so this call silently does nothing.
        if (this.s_mainActivity == null)
            return;

        Intent Intent_startpage = new Intent();
        Intent_startpage.setClass(s_mainActivity, StartPageActivity.class);
        s_mainActivity.startActivity(Intent_startpage);
        // Passing 0, 0 suppresses the opening animation.
        s_mainActivity.overridePendingTransition(0, 0);
    }
}
