/*
 * Removes the loading dialog and shows a long toast saying track info is unavailable for the item,
 * leaving the track info fields untouched.
 */
package com.mivorio.dev86290.app221307;

import android.widget.Toast;

final class TrackInfoToastRunnable implements Runnable {
    final Podcast3030 podcast;

    TrackInfoToastRunnable(final Podcast3030 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
