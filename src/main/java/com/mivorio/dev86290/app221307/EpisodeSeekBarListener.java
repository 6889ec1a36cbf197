/*
 * Handles user drags on the episode seek bar. It moves playback when the dragged track is the one
 * playing, and it always updates the time label and the position stored in the cache.
 */
package com.mivorio.dev86290.app221307;

import android.widget.SeekBar;

final class EpisodeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast3030_Episode episode;

    EpisodeSeekBarListener(Podcast3030_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes with fromUser false, such as periodic progress updates, are ignored here, as are
        // drags while no audio service is bound.
        if (fromUser && this.episode.audioService != null) {
            boolean seekingPlayingTrack = this.episode.playlist != null && this.episode.playlist.matches(this.episode.audioService.getPlaylist()) && this.episode.audioService.getCurrentIndex() == this.episode.currentTrack;

            if (seekingPlayingTrack) {
                this.episode.audioService.seekTo(progress);
            }
            this.episode.setCurrentTime(TimeFormatter.formatTime(progress));
            if (this.episode.cacheService != null) {
                // The position is saved under the current file even when that track is not the one
                // playing.
                this.episode.cacheService.putInt(this.episode.getCurrentFile(), progress);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
