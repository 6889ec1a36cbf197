/*
 * Any button click on the track info dialog clears the showingTrackInfo flag, whichever button was
 * pressed; cancelling the dialog clears it the same way.
 */
package com.mivorio.dev86290.app221307;

import android.content.DialogInterface;

final class ProgressClickListener implements DialogInterface.OnClickListener {
    final Podcast3030 podcast;

    ProgressClickListener(final Podcast3030 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.podcast.showingTrackInfo = false;
    }
}
