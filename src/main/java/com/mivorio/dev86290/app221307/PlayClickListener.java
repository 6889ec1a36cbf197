/*
 * Click handler that starts playback of the episode from its playback source and then records a
 * play action for analytics.
 */
package com.mivorio.dev86290.app221307;

import android.view.View;

final class PlayClickListener implements View.OnClickListener {
    final Podcast3030_Episode episode;

    private PlayClickListener(Podcast3030_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is unused; it only exposes the private constructor.
     */
    PlayClickListener(Podcast3030_Episode episode, byte b) {
        this(episode);
    }

    @Override
    public final void onClick(View v) {
        Podcast3030_Episode.startPlayback(this.episode, this.episode.playbackSource);
        Analytics.trackAction("Podcast Episode", "Play", "Podcast3030");
    }
}
