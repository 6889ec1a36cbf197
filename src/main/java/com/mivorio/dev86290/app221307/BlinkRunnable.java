/*
 * Blinks the episode's current-time view. Each run shows or hides the view according to
 * trackChanging and then inverts that flag, so repeated runs alternate between visible and
 * invisible. Nothing happens while the view is null.
 */
package com.mivorio.dev86290.app221307;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Podcast3030_Episode episode;

    BlinkRunnable(Podcast3030_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (this.episode.currentTimeView != null) {
            int visibility;
            if (this.episode.trackChanging) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.INVISIBLE;
            }
            this.episode.currentTimeView.setVisibility(visibility);
            this.episode.trackChanging = !this.episode.trackChanging;
        }
    }
}
