/*
 * Shows a full-screen splash for about one second and then closes itself without animation. The
 * drawable and background color come from the StartPage singleton.
 */
package com.allatra.startpage;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class StartPageActivity extends Activity {

    private RelativeLayout layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("StartPage","onCreate...");
        // Layout and view ids are looked up by name at run time, so the hosting app must ship
        // resources named startpage_layout, startpage_imageview and startpage_relative_layout in
        // its own package.
        setContentView(getResources().getIdentifier("startpage_layout", "layout", this.getPackageName()));
        ImageView imageView_background = this.findViewById(getResources().getIdentifier("startpage_imageview", "id", this.getPackageName()));
        imageView_background.setImageDrawable(StartPage.sharedInstance().StartPage);

        layout = findViewById(getResources().getIdentifier("startpage_relative_layout", "id", this.getPackageName()));
        layout.setBackgroundColor(StartPage.sharedInstance().BackgroundColor);

        // The delay is queued from inside a post to the layout, so the Handler is created on the
        // UI thread's looper and the 1000 ms countdown starts only when that posted runnable runs.
        layout.post(new Runnable() {
            public void run() {
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        Log.i("StartPage","finish...");
                        StartPageActivity.this.finish();
                        StartPageActivity.this.overridePendingTransition(0, 0);
                    }
                }, 1000);

            }
        });

    }
}
