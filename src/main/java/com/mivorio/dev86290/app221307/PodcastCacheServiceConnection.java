package com.mivorio.dev86290.app221307;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast3030's connection to the cache: on connect it switches to this podcast's cache file, gives
 * the service to the list rows and refreshes the cache states.
 */
final class PodcastCacheServiceConnection implements ServiceConnection {
    /**
     * The screen is held strongly, so it lives as long as this connection is bound.
     */
    final Podcast3030 podcast;

    PodcastCacheServiceConnection(Podcast3030 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // Only this callback and onServiceDisconnected change the flag, so it tells whether
        // audioCacheService can be used.
        this.podcast.audioCacheBound = true;
        // Must run before any lookups so they read this podcast's cache file; its LOADED broadcast
        // refreshes the states again once the file is in.
        this.podcast.audioCacheService.switchCache("Podcast3030_cache.dat");
        PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
        // If the list has no adapter yet, there are no rows to give the service to.
        if (adapter != null) {
            adapter.setStateProvider(this.podcast.audioCacheService);
        }
        Podcast3030.startCacheStatusRefresh(this.podcast);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Android calls this only when the service's process goes away, not on unbind. After it,
        // audioCacheService is null until the next connect.
        this.podcast.audioCacheBound = false;
        this.podcast.audioCacheService = null;
    }
}
