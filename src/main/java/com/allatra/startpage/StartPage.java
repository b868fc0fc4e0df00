/*
 * Keeps one shared splash-screen setup (a drawable and a background color) and launches
 * StartPageActivity, which reads both back from the shared instance. init must run before
 * showStartPage, or the launch is skipped.
 */
package com.allatra.startpage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class StartPage {

    private static StartPage s_instance;

    private Activity mainActivity = null;

    public int BackgroundColor = Color.WHITE;

    public Drawable StartPage = null;

    /**
     * Created on first call; later calls return the same object, so the values set by init are the
     * ones the activity reads.
     */
    public static StartPage sharedInstance() {
        if (s_instance == null)
            s_instance = new StartPage();
        return s_instance;
    }

    public void init(Activity activity, Drawable drawable, int color) {
        this.mainActivity = activity;
        this.StartPage = drawable;
        this.BackgroundColor = color;
    }

    public void showStartPage() {
        if (this.mainActivity == null)
            return;

        Intent intent = new Intent();
        intent.setClass(mainActivity, StartPageActivity.class);
        mainActivity.startActivity(intent);
        // Passing 0 for both animations makes the splash appear without a transition.
        mainActivity.overridePendingTransition(0, 0);
    }
}
