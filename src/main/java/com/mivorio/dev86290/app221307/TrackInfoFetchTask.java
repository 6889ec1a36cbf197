package com.mivorio.dev86290.app221307;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the metadata of a remote episode from its URL, as MetadataLoadTask does for an asset.
 */
final class TrackInfoFetchTask extends AsyncTask<String, Void, MetadataResult> implements MetadataTask {
    /**
     * Set to null on cancel, so a cancelled task never reports a result.
     */
    private MetadataLoadCallback listener;

    TrackInfoFetchTask(MetadataLoadCallback listener) {
        this.listener = listener;
    }

    @Override
    protected final MetadataResult doInBackground(String... urls) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Only the headers form of setDataSource takes a network URL.
            retriever.setDataSource(urls[0], new HashMap<String, String>());
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            // Falls back to the album artist when the track names no artist.
            if (artist == null) {
                artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
            }
            return new MetadataResultBuilder()
                    .setArtist(artist)
                    .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .build();
        } catch (RuntimeException e) {
            // A URL that cannot be opened or read gives the empty result.
            e.printStackTrace();
            return MetadataResult.empty();
        } finally {
            try {
                // release runs on every path, so a failed read still frees the retriever.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final void onPostExecute(MetadataResult result) {
        // Both checks stay: a result can arrive before onCancelled has cleared the listener.
        if (!isCancelled() && listener != null) {
            listener.onMetadataLoaded(result);
        }
    }
}
