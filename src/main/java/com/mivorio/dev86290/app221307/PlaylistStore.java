package com.mivorio.dev86290.app221307;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist as JSON: written to and loaded from a file in the app's files folder, and read from
 * the playlist definition in the assets. The playback state, order and repeat mode are not kept;
 * the screen sets them on each playlist it takes.
 */
final class PlaylistStore {
    /** Set from other threads to CANCELLED, which stops a load between reads. */
    volatile TaskState state = TaskState.PENDING;
    /** When the tracks were last read from their source; 0 when never. */
    long lastChecked;
    String id;
    String title;
    String description;
    URL imageUrl;
    String link;
    /**
     * Empty by default so write() works on a store that was never read.
     */
    List<AudioItem> tracks = new ArrayList<AudioItem>();
    String assetFolder;
    /**
     * -1 means that no track is current.
     */
    int currentIndex = -1;

    PlaylistStore() {
    }

    PlaylistStore(Playlist playlist) {
        this.lastChecked = playlist.lastChecked;
        this.id = playlist.getId();
        this.title = playlist.getTitle();
        this.description = playlist.getDescription();
        this.imageUrl = playlist.getImageUrl();
        this.link = playlist.getLink();
        // This is the playlist's own read-only list; the store only reads it.
        this.tracks = playlist.getTracks();
        this.assetFolder = playlist.getAssetFolder();
        this.currentIndex = playlist.getCurrentIndex();
    }

    final boolean isCancelled() {
        return this.state == TaskState.CANCELLED;
    }

    /**
     * Loads the file saved under this name. A missing file throws FileNotFoundException and a
     * failed read IOException; a file that is not a playlist ends in ERROR without throwing.
     */
    final void load(Context context, String filename) throws IOException {
        this.state = TaskState.RUNNING;
        String text;
        try {
            text = readText(context.openFileInput(filename));
        } catch (IOException e) {
            this.state = TaskState.ERROR;
            throw e;
        }
        // A cancel during the read returns with CANCELLED, and the fields stay as they were.
        if (isCancelled()) {
            return;
        }
        try {
            read(new JSONObject(text));
            this.state = TaskState.DONE;
        } catch (JSONException e) {
            // A JSON error can leave the fields partly read.
            this.state = TaskState.ERROR;
        }
    }

    /**
     * Writes the playlist as UTF-8 JSON.
     */
    final void write(DataOutputStream out) throws IOException {
        try {
            JSONArray items = new JSONArray();
            for (AudioItem item : this.tracks) {
                // org.json's put drops a key whose value is null, so a null field is written as
                // absent and read back as empty.
                items.put(new JSONObject()
                        .put("title", item.title)
                        .put("uri", item.uri)
                        .put("type", item.sourceType.name())
                        .put("artist", item.artist)
                        .put("album", item.album)
                        .put("genre", item.genre)
                        .put("artworkUrl", item.artworkUrl)
                        .put("duration", item.duration)
                        .put("description", item.description)
                        .put("pubDate", item.pubDate));
            }
            JSONObject json = new JSONObject()
                    .put("lastChecked", this.lastChecked)
                    .put("id", this.id)
                    .put("title", this.title)
                    .put("description", this.description)
                    .put("imageUrl", this.imageUrl != null ? this.imageUrl.toString() : null)
                    .put("link", this.link)
                    .put("assetFolder", this.assetFolder)
                    .put("currentIndex", this.currentIndex)
                    .put("tracks", items);
            // Raw bytes with no length prefix, so a reader must take the whole file.
            out.write(json.toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            // Wrapped so callers handle only IOException.
            throw new IOException(e);
        }
    }

    /**
     * Takes the fields of a saved playlist or a playlist definition; absent ones are empty, and
     * a track without a type is a plain uri.
     */
    final void read(JSONObject json) throws JSONException {
        this.lastChecked = json.optLong("lastChecked", 0L);
        // id and each track's uri are required; without them JSONException is thrown.
        this.id = json.getString("id");
        this.title = json.optString("title", "");
        this.description = json.optString("description", "");
        this.imageUrl = Playlist.toUrl(json.optString("imageUrl", null));
        this.link = json.optString("link", "");
        // Null when absent. build() sets it from the asset path after read.
        this.assetFolder = json.optString("assetFolder", null);
        this.currentIndex = json.optInt("currentIndex", -1);
        this.tracks = new ArrayList<AudioItem>();
        JSONArray items = json.optJSONArray("tracks");
        for (int i = 0; items != null && i < items.length() && !isCancelled(); i++) {
            JSONObject track = items.getJSONObject(i);
            AudioItemBuilder builder = new AudioItemBuilder();
            builder.title = track.optString("title", "");
            builder.uri = track.getString("uri");
            // An unknown type name throws IllegalArgumentException, not JSONException.
            builder.sourceType = SourceType.valueOf(track.optString("type", SourceType.URI.name()));
            builder.artist = track.optString("artist", "");
            builder.album = track.optString("album", "");
            builder.genre = track.optString("genre", "");
            builder.artworkUrl = track.optString("artworkUrl", "");
            builder.duration = track.optInt("duration", 0);
            builder.description = track.optString("description", "");
            builder.pubDate = track.optString("pubDate", "");
            this.tracks.add(builder.build());
        }
    }

    static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            // Decoded once at the end so a multi-byte character split across buffers stays whole.
            return bytes.toString("UTF-8");
        } finally {
            // The stream is always closed here, even on failure, so callers must not close it.
            in.close();
        }
    }
}
