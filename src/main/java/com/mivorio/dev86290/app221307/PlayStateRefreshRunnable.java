/*
 * Recomputes the episode's cache state indicator and refreshes its download menu. A live playing
 * or paused state from the audio service takes precedence. Otherwise the state stored in the cache
 * service for the current file is used.
 */
package com.mivorio.dev86290.app221307;

final class PlayStateRefreshRunnable implements Runnable {
    final Podcast3030_Episode.AudioCacheServiceReceiver receiver;

    PlayStateRefreshRunnable(Podcast3030_Episode.AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        if (this.receiver.episode.audioService != null) {
            if (this.receiver.episode.audioService.isPlaying()) {
                Podcast3030_Episode.setCacheState(this.receiver.episode, CacheState.PLAYING);
            } else if (this.receiver.episode.audioService.isPaused()) {
                Podcast3030_Episode.setCacheState(this.receiver.episode, CacheState.PAUSED);
            } else if (this.receiver.episode.cacheService != null) {
                Podcast3030_Episode.setCacheState(this.receiver.episode, this.receiver.episode.cacheService.getItem(this.receiver.episode.getCurrentFile()));
            }
        } else if (this.receiver.episode.cacheService != null) {
            Podcast3030_Episode.setCacheState(this.receiver.episode, this.receiver.episode.cacheService.getItem(this.receiver.episode.getCurrentFile()));
        }

        this.receiver.episode.updateDownloadMenu();
    }
}
