/*
 * Click handler that pauses playback on the episode screen.
 */
package com.mivorio.dev86290.app221307;

import android.view.View;

final class ControlClickListener implements View.OnClickListener {
    final Podcast3030_Episode episode;

    private ControlClickListener(Podcast3030_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is ignored; it only gives a package-visible constructor around the private
     * one.
     */
    ControlClickListener(Podcast3030_Episode episode, byte b) {
        this(episode);
    }

    @Override
    public final void onClick(View v) {
        this.episode.pausePlayback();
    }
}
