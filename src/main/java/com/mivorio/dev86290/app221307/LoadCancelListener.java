/*
 * When the track info loading dialog is cancelled, stops the running info task with interruption,
 * clears the task and scroll state, and removes dialog 3.
 */
package com.mivorio.dev86290.app221307;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {
    final Podcast3030 podcast;

    LoadCancelListener(final Podcast3030 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // A null task means loading already finished or was cleared, so nothing is done.
        if (this.podcast.trackInfoTask != null) {
            this.podcast.trackInfoTask.cancel(true);
            Podcast3030.clearTrackInfoTask(this.podcast);
            Podcast3030.resetTrackInfoScroll(this.podcast);
            this.podcast.removeDialog(3);
        }
    }
}
