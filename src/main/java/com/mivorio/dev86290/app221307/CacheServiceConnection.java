/*
 * Receives the cache service binding for an episode screen and stores the service and the bound
 * flag on the episode. It then refreshes the shown track's status, its saved progress and the
 * download menu. Disconnection clears both fields.
 */
package com.mivorio.dev86290.app221307;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Podcast3030_Episode episode;

    CacheServiceConnection(Podcast3030_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        this.episode.cacheService = (AudioCacheService) binder.getService();
        this.episode.cacheBound = true;

        if (this.episode.cacheService != null) {
            // The cache file is selected before any of the lookups below, so status and progress
            // are read from it.
            this.episode.cacheService.switchCache("Podcast3030_cache.dat");

            if (this.episode.playlist != null) {
                AudioItem item = this.episode.playlist.getItem(this.episode.currentTrack);
                if (item != null) {
                    this.episode.updateStatusFor(item.getUri());

                    if (this.episode.audioService != null) {
                        boolean playingThisTrack;
                        // When the service is already playing this track of this playlist, its
                        // live position wins. Saved progress is loaded only otherwise, or when no
                        // audio service is bound.
                        playingThisTrack = this.episode.playlist.matches(this.episode.audioService.getPlaylist()) && this.episode.audioService.getCurrentIndex() == this.episode.currentTrack;
                        if (!playingThisTrack) {
                            this.episode.updateProgressFor(item.getUri());
                        }
                    } else {
                        this.episode.updateProgressFor(item.getUri());
                    }
                }

                this.episode.updateDownloadMenu();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.episode.cacheBound = false;
        this.episode.cacheService = null;
    }
}
