/*
 * Updates the episode's seek bar and time label from the audio service position, and reschedules
 * an update about once a second while playback continues.
 */
package com.mivorio.dev86290.app221307;

final class ProgressUpdateRunnable implements Runnable {
    final Podcast3030_Episode episode;

    ProgressUpdateRunnable(Podcast3030_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (this.episode.seekBar != null && this.episode.audioService != null && (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused())) {
            boolean isPlaying = this.episode.playlist != null && this.episode.playlist.matches(this.episode.audioService.getPlaylist()) && this.episode.audioService.getCurrentIndex() == this.episode.currentTrack;

            // The bar moves only when the service is on this playlist and on the shown track; a
            // position of zero or less shows 0:00.
            if (isPlaying) {
                int position = this.episode.audioService.getPosition();
                if (position > 0) {
                    this.episode.seekBar.setProgress(position);
                    this.episode.setCurrentTime(TimeFormatter.formatTime(position));
                } else {
                    this.episode.seekBar.setProgress(0);
                    this.episode.setCurrentTime("0:00");
                }
            }

            // The episode's positionUpdater is posted again only while playing, so a paused
            // service gets one update and the loop then stops.
            if (this.episode.audioService.isPlaying()) {
                this.episode.seekBar.postDelayed(this.episode.positionUpdater, (long) 1000);
            }
        }
    }
}
