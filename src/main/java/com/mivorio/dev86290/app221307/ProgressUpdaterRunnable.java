package com.mivorio.dev86290.app221307;

/**
 * Shows the service's position on the list screen's seek bar and time view, when the service plays
 * this screen's playlist.
 */
final class ProgressUpdaterRunnable implements Runnable {

    final Podcast3030 activity;

    ProgressUpdaterRunnable(Podcast3030 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // When another playlist is playing, nothing is touched, so this screen never shows that
        // playlist's position.
        if (activity.isPlayingThisPlaylist()) {
            int position = activity.audioService.getPosition();
            // The seek bar may be absent; the time text is updated anyway.
            if (activity.seekBar != null) {
                activity.seekBar.setProgress(position);
            }
            Podcast3030.setCurrentTime(activity, Podcast3030.formatPosition(position));
        }
    }
}
