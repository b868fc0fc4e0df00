/*
 * Shows one full-screen overlay, a spinner above a line of hint text, on top of an activity's
 * content. Callers chain with(activity), an optional setHintText and build. The static field
 * remembers the overlay last built, so the static dismiss can remove it without knowing which
 * activity holds it. build dismisses any earlier overlay first, so a second build replaces the
 * first instead of stacking.
 */
package com.allatra.base;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allatra.gp.R;

/**
 * Shows a spinner with a hint text over an activity's content. Only one loading view is shown at a
 * time; dismiss removes it from whichever activity shows it.
 */
public class LoadingViewManager
{
    /**
     * The overlay last built, shared by every instance; null when none is shown.
     */
    private static LinearLayout s_loadingView;

    private final Activity activity;
    /**
     * Starts empty, so build without setHintText shows a blank hint.
     */
    private String hintText = "";

    private LoadingViewManager(Activity activity)
    {
        this.activity = activity;
    }

    public static LoadingViewManager with(Activity activity)
    {
        return new LoadingViewManager(activity);
    }

    public LoadingViewManager setHintText(String text)
    {
        this.hintText = text;
        return this;
    }

    public void build()
    {
        // Removes any earlier overlay first, because the static field can hold only one view and
        // an older one would otherwise stay on screen with nothing left to remove it.
        dismiss();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundResource(R.color.loading_background);
        layout.addView(new ProgressBar(activity));
        TextView hint = new TextView(activity);
        hint.setText(hintText);
        hint.setTextColor(activity.getResources().getColor(R.color.loading_text));
        layout.addView(hint);
        activity.addContentView(layout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        s_loadingView = layout;
    }

    public static void dismiss()
    {
        if (s_loadingView != null)
        {
            ((ViewGroup) s_loadingView.getParent()).removeView(s_loadingView);
            // Clearing the field makes a second dismiss a no-op.
            s_loadingView = null;
        }
    }
}
