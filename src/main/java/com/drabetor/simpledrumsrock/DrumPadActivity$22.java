package com.drabetor.simpledrumsrock;

import com.drabetor.simpledrumsrock.callback.Refreshable;
import com.drabetor.simpledrumsrock.sound.LoadingOverlay;

/**
 * Refreshable that hides the loading overlay. hide() posts to the UI thread, so refresh may be
 * called from any thread.
 */
final class DrumPadActivity$22 implements Refreshable {
    final DrumPadActivity activity;
    final LoadingOverlay overlay;

    DrumPadActivity$22(DrumPadActivity activity, LoadingOverlay overlay) {
        this.activity = activity;
        this.overlay = overlay;
    }

    @Override
    public final void refresh() {
        this.overlay.hide();
    }
}
