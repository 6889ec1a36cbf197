/*
 * Handles the audio service binding for an episode screen. If the episode has its own playlist, it
 * hands that playlist to the service unless the service is busy with another one. It adopts the
 * service's instance when both are the same playlist, and starts the ticker when the service is
 * paused on the shown track. Without a playlist, the episode takes over the service's playlist
 * when that playlist belongs to this screen.
 */
package com.mivorio.dev86290.app221307;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    final Podcast3030_Episode episode;

    PlaybackServiceConnection(Podcast3030_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        this.episode.audioService = (AudioService) binder.getService();

        if (this.episode.audioService != null) {
            this.episode.audioBound = true;
            this.episode.updateSeekBar();
            if (this.episode.playlist != null) {
                Playlist activePlaylist = this.episode.audioService.getPlaylist();

                // An idle service with no playlist, or an empty one, gets this playlist and starts
                // playing.
                if (activePlaylist == null || activePlaylist.size() == 0) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.play();
                } else if (this.episode.playlist.isSamePlaylist(activePlaylist)) {
                    // The episode shares the service's instance, so both sides see the same
                    // current index and state.
                    this.episode.playlist = activePlaylist;
                } else if (activePlaylist.getState() != PlaybackState.Preparing && activePlaylist.getState() != PlaybackState.Playing && activePlaylist.getState() != PlaybackState.Paused) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.play();
                }

                this.episode.invalidateOptionsMenu();

                // This comparison uses the episode's playlist after the adoption above, so a
                // shared instance reports the service's own index.
                if (this.episode.audioService != null && this.episode.playlist.getCurrentIndex() == this.episode.currentTrack) {
                    if (this.episode.audioService.playbackState == PlaybackState.Paused) {
                        AudioItem playlistItem = this.episode.playlist.getCurrentItem();
                        if (playlistItem != null && playlistItem.isSameAs(this.episode.audioService.getCurrentItem())) {
                            this.episode.startTicker();
                        }
                    }
                }
            } else {
                Playlist activePlaylist = this.episode.audioService.getPlaylist();

                // Ownership is accepted on an exact class name match, or when the class name
                // contains the playlist's owner package.
                if (activePlaylist != null && activePlaylist.size() > 0 && this.episode.audioService.getStatus() == 2) {
                    String className2 = this.episode.getClass().getName();

                    if (className2.equals(activePlaylist.getOwnerClassName()) || className2.contains(activePlaylist.getOwnerPackageName())) {
                        this.episode.playlist = activePlaylist;
                        // Shows the track the service is currently on.
                        this.episode.showTrack(this.episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.episode.audioBound = false;
        this.episode.audioService = null;
    }
}
