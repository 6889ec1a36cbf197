/*
 * Background task that reconciles each playlist item's cache entry with the device and the
 * playback service. It returns whether anything changed, so the list is redrawn only when needed.
 * It clears the downloaded flag when the file is missing or storage is unmounted, starts queued
 * downloads when the network is up, and resets stale playing or streaming states to stopped. For
 * the item the service is currently on, it writes the live playing, streaming or paused state.
 * Without a bound audio service only the missing-file check runs.
 */
package com.mivorio.dev86290.app221307;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

final class PlaylistLoader extends AsyncTask {
    final Podcast3030 podcast;

    public PlaylistLoader(Podcast3030 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean needUpdate = false;

        if (this.podcast.playlist != null && this.podcast.audioCacheService != null) {
            String state = Environment.getExternalStorageState();
            // Read-only media still counts as available, since this check only needs existing
            // files to be found.
            boolean storageAvailable = Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
            boolean networkOnline = ConnectivityUtils.isAvailable(this.podcast);
            int urlIndex = 0;
            int count = this.podcast.playlist.size();

            if (this.podcast.audioService != null) {
                boolean isWrappedPlaylist = this.podcast.playlist.matches(this.podcast.audioService.getPlaylist());
                // When the service plays another playlist, AudioItem.empty() is used, and
                // isCurrentItem below is only acted on together with isWrappedPlaylist.
                AudioItem serviceItem = isWrappedPlaylist ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();

                // isCancelled is checked before each item, so a cancelled task stops between
                // items.
                while (urlIndex < count && !isCancelled()) {
                    AudioItem item = this.podcast.playlist.getItem(urlIndex);

                    if (item != null) {
                        String url = item.getUri();
                        boolean isCurrentItem = item.isSameAs(serviceItem);

                        if (this.podcast.audioCacheService.hasKey(url)) {
                            CacheItem cacheItem = this.podcast.audioCacheService.getCacheItem(url);

                            if (cacheItem.isDownloaded()) {
                                // The downloaded flag counts as stale when storage is unavailable
                                // or the file is not found, and it is then cleared.
                                boolean fileMissing = !(storageAvailable && Podcast3030.isDownloaded(this.podcast, url));

                                if (fileMissing) {
                                    this.podcast.audioCacheService.putBoolean(url, false);
                                    needUpdate = true;
                                }
                            }

                            CacheState cacheState = cacheItem.getState();
                            if (networkOnline && cacheState == CacheState.QUEUED) {
                                // Queued items download only when they are downloadable and not
                                // yet fully available.
                                if (item.isDownloadable() && !item.getAvailability().isComplete()) {
                                    this.podcast.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // A playing or streaming state left on any item other than the
                                // service's current one is reset to stopped.
                                if (!isWrappedPlaylist || !isCurrentItem) {
                                    this.podcast.audioCacheService.putItem(url, CacheState.STOPPED);
                                    needUpdate = true;
                                }
                            }
                        }

                        // This runs after the reset above, so the current item's live state is
                        // written last. For example, a current item cached as PLAYING becomes
                        // PAUSED in the same pass when the service is paused.
                        if (isWrappedPlaylist && isCurrentItem) {
                            if (this.podcast.audioService.isPlaying()) {
                                if (this.podcast.audioService.isStreaming()) {
                                    this.podcast.audioCacheService.putItem(url, CacheState.STREAMING);
                                    needUpdate = true;
                                } else {
                                    this.podcast.audioCacheService.putItem(url, CacheState.PLAYING);
                                    needUpdate = true;
                                }
                            } else if (this.podcast.audioService.isPaused()) {
                                this.podcast.audioCacheService.putItem(url, CacheState.PAUSED);
                                needUpdate = true;
                            }
                        }
                    }

                    urlIndex++;
                }
            } else {
                // With no audio service only the missing-file check runs, so cached play states
                // are left as they are.
                while (urlIndex < count && !isCancelled()) {
                    AudioItem item = this.podcast.playlist.getItem(urlIndex);

                    if (item != null) {
                        String url = item.getUri();

                        if (this.podcast.audioCacheService.hasKey(url)) {
                            CacheItem cacheItem = this.podcast.audioCacheService.getCacheItem(url);
                            if (cacheItem.isDownloaded() && !(storageAvailable && Podcast3030.isDownloaded(this.podcast, url))) {
                                this.podcast.audioCacheService.putBoolean(url, false);
                                needUpdate = true;
                            }
                        }
                    }

                    urlIndex++;
                }
            }
        } else if (this.podcast.playlist != null) {
            AudioCacheService audioCacheService = this.podcast.audioCacheService;
        }

        // Every change sets needUpdate, so an unchanged cache returns false.
        return new Boolean(needUpdate);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean needUpdate = (Boolean) result;

        // Results from a cancelled task are dropped, and the adapter is refreshed only when
        // something changed.
        if (!this.isCancelled() && needUpdate) {
            BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
