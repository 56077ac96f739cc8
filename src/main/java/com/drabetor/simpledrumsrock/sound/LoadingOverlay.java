package com.drabetor.simpledrumsrock.sound;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Full-screen progress spinner added over the activity's root view, hidden at start.
 */
public final class LoadingOverlay {
    private Activity activity;
    ProgressBar progressBar;

    public LoadingOverlay(Activity activity) {
        this.activity = activity;
        ViewGroup rootView = (ViewGroup) activity.findViewById(16908290).getRootView();
        this.progressBar = new ProgressBar(activity, null, 16842874);
        this.progressBar.setIndeterminate(true);
        // -1 is MATCH_PARENT, so the layout covers the whole root.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        RelativeLayout relativeLayout = new RelativeLayout(activity);
        relativeLayout.setGravity(17);
        relativeLayout.addView(this.progressBar);
        rootView.addView(relativeLayout, layoutParams);
        hide();
    }

    public final void show() {
        // Unlike hide(), this does not post to the UI thread and must be called on it.
        this.progressBar.setVisibility(0);
    }

    public final void hide() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // 4 is INVISIBLE: the spinner keeps its layout space.
                LoadingOverlay.this.progressBar.setVisibility(4);
            }
        });
    }
}
