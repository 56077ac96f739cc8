/*
 * Lays a centred, indeterminate large spinner over the activity's whole window and toggles its
 * visibility. The constructor attaches the spinner already hidden, so callers only call show and
 * hide.
 */
package com.drabetor.simpledrumsrock.sound;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public final class LoadingOverlay {
    private Activity activity;
    ProgressBar progressBar;

    public LoadingOverlay(Activity activity) {
        this.activity = activity;
        // getRootView climbs from the content view to the window's top view, so the overlay sits
        // above the activity's own layout.
        ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content).getRootView();
        this.progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
        this.progressBar.setIndeterminate(true);
        // The layout covers the whole root.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout relativeLayout = new RelativeLayout(activity);
        relativeLayout.setGravity(Gravity.CENTER);
        relativeLayout.addView(this.progressBar);
        rootView.addView(relativeLayout, layoutParams);
        // The spinner starts hidden; it only appears after show is called.
        hide();
    }

    public final void show() {
        // The visibility changes on the calling thread, so this must be called from the UI thread.
        this.progressBar.setVisibility(View.VISIBLE);
    }

    public final void hide() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // INVISIBLE: the spinner keeps its layout space.
                LoadingOverlay.this.progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }
}
