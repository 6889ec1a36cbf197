/*
 * When the track info dialog is cancelled, clears the showingTrackInfo flag on the podcast screen,
 * the same as a button click does.
 */
package com.mivorio.dev86290.app221307;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Podcast3030 podcast;

    ProgressCancelListener(final Podcast3030 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.podcast.showingTrackInfo = false;
    }
}
