package com.mivorio.dev86290.app221307;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tracks of one podcast or sound board, with the current track, the repeat mode that next and
 * previous follow, the play order the screen chose, and the playback state the rows show. A
 * playlist's tracks do not change; a refreshed feed gives a new playlist with the same id.
 */
public final class Playlist implements Parcelable {
    public static final Parcelable.Creator CREATOR = new PlaylistCreator();

    /** The pair matches() compared last and its answer, until beginCompare() drops them. */
    private static Playlist comparedPlaylist;
    /**
     * Held by reference, so the kept answer is reused only for the very same two objects. Reads
     * and writes happen under the Playlist class lock.
     */
    private static Playlist comparedWith;
    private static boolean comparedResult;

    /** The class name of the list screen the playlist belongs to. */
    final String id;
    final String title;
    final String description;
    final URL imageUrl;
    final String link;
    final List<AudioItem> tracks;
    /** Asset folder that ASSET tracks' uris are relative to; null for a feed's episodes. */
    String assetFolder;
    /** When the tracks were last read from their source (the feed), in ms since the epoch. */
    long lastChecked;
    private int currentIndex;
    private PlaybackState state;
    private PlaybackOrder playbackOrder;
    private RepeatMode repeatMode;
    /** Carried over from the service's playlist to the one that replaces it. */
    private int[] shuffleOrder;

    /**
     * The first track is current, or none when there are no tracks.
     */
    Playlist(String id, String title, String description, URL imageUrl, String link, List<AudioItem> tracks) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.link = link;
        // This is a copy, so later changes to the caller's list do not reach the playlist. The
        // copy is read-only.
        this.tracks = Collections.unmodifiableList(new ArrayList<AudioItem>(tracks));
        // -1 marks that no track is current; getItem gives null for it.
        this.currentIndex = tracks.isEmpty() ? -1 : 0;
        this.state = PlaybackState.Stopped;
        this.playbackOrder = PlaybackOrder.SEQUENTIAL;
        this.repeatMode = RepeatMode.OFF;
    }

    /**
     * The playlist a store has read; it is stopped, whatever it was when saved.
     */
    Playlist(PlaylistStore store, Context context) {
        this(store.id, store.title, store.description, store.imageUrl, store.link, store.tracks);
        this.assetFolder = store.assetFolder;
        this.lastChecked = store.lastChecked;
        // A saved index outside the tracks leaves the first track current, or -1 when there are no
        // tracks.
        if (isValidIndex(store.currentIndex)) {
            this.currentIndex = store.currentIndex;
        }
    }

    /**
     * Fields are read in the order writeToParcel writes them, so the two must change together.
     */
    Playlist(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.imageUrl = toUrl(in.readString());
        this.link = in.readString();
        int count = in.readInt();
        List<AudioItem> items = new ArrayList<AudioItem>(count);
        for (int i = 0; i < count; i++) {
            items.add(new AudioItem(in, (byte) 0));
        }
        this.tracks = Collections.unmodifiableList(items);
        this.assetFolder = in.readString();
        this.lastChecked = in.readLong();
        this.currentIndex = in.readInt();
        // Enums travel by name; an unknown name throws IllegalArgumentException.
        this.state = PlaybackState.valueOf(in.readString());
        this.playbackOrder = PlaybackOrder.valueOf(in.readString());
        this.repeatMode = RepeatMode.valueOf(in.readString());
        // writeIntArray(null) reads back as null, so a playlist without a shuffle order keeps
        // none.
        this.shuffleOrder = in.createIntArray();
    }

    /**
     * Null for null, empty or malformed text, so a bad url never fails a load.
     */
    static URL toUrl(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * True when the app's tracks (R.array.Podcast3030_track_types) include a feed: the screen then
     * gets its playlist from the playlist manager, which expands the feed, instead of building it
     * from the asset.
     */
    static boolean isExpandable(Context context) {
        // A type that is not a SourceType name throws IllegalArgumentException.
        for (String type : context.getResources().getStringArray(R.array.Podcast3030_track_types)) {
            if (SourceType.valueOf(type) == SourceType.RSS) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts a new round of comparisons: matches() forgets the answer it kept.
     */
    static synchronized void beginCompare() {
        // comparedResult is left as it is. It is read again only when both references match a new
        // pair.
        comparedPlaylist = null;
        comparedWith = null;
    }

    public final String getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getDescription() {
        return this.description;
    }

    public final URL getImageUrl() {
        return this.imageUrl;
    }

    public final String getLink() {
        return this.link;
    }

    public final List<AudioItem> getTracks() {
        return this.tracks;
    }

    public final String getAssetFolder() {
        return this.assetFolder;
    }

    public final String getOwnerClassName() {
        return this.id;
    }

    public final String getOwnerPackageName() {
        // For "a.b.C" this gives "a.b". An id with no dot, or with its only dot first, gives "".
        int dot = this.id.lastIndexOf('.');
        return dot > 0 ? this.id.substring(0, dot) : "";
    }

    public final int size() {
        return this.tracks.size();
    }

    final boolean isValidIndex(int index) {
        return index >= 0 && index < this.tracks.size();
    }

    /**
     * Null for an index outside the list.
     */
    public final AudioItem getItem(int index) {
        return isValidIndex(index) ? this.tracks.get(index) : null;
    }

    public final String getUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getUri() : null;
    }

    /**
     * -1 when no track is current.
     */
    public final int getCurrentIndex() {
        return this.currentIndex;
    }

    /**
     * Any index is taken. One outside the list makes getCurrentItem null.
     */
    public final void setCurrentIndex(int index) {
        this.currentIndex = index;
    }

    public final AudioItem getCurrentItem() {
        return getItem(this.currentIndex);
    }

    final boolean isCurrentIndex(int index) {
        // -1 is excluded so that no row counts as current when no track is.
        return index != -1 && index == this.currentIndex;
    }

    /**
     * The row at this position shows the current-track marker.
     */
    final boolean isCurrent(int position) {
        return isCurrentIndex(position);
    }

    /**
     * The index of the first track that isSameAs the item, or -1.
     */
    final int indexOf(AudioItem item) {
        for (int i = 0; i < this.tracks.size(); i++) {
            if (this.tracks.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The index of the first track with this uri, or -1.
     */
    final int indexOfUri(String uri) {
        for (int i = 0; i < this.tracks.size(); i++) {
            // A null uri argument matches no track.
            if (this.tracks.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    public final PlaybackState getState() {
        return this.state;
    }

    public final void setState(PlaybackState state) {
        this.state = state;
    }

    public final RepeatMode getRepeatMode() {
        return this.repeatMode;
    }

    public final void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public final PlaybackOrder getPlaybackOrder() {
        return this.playbackOrder;
    }

    public final void setPlaybackOrder(PlaybackOrder playbackOrder) {
        this.playbackOrder = playbackOrder;
    }

    public final int[] getShuffleOrder() {
        return this.shuffleOrder;
    }

    public final void setShuffleOrder(int[] shuffleOrder) {
        this.shuffleOrder = shuffleOrder;
    }

    /**
     * Makes the track after the current one current and returns its index. A track that ended
     * (AUTOMATIC) under ONE_TRACK stays current. After the last track comes the first under
     * ALL_TRACKS; otherwise there is none: -1 is returned and the current track stays.
     */
    public final int next(AdvanceMode mode) {
        if (this.tracks.isEmpty()) {
            return -1;
        }
        // One track repeats only when it ended by itself. A skip by the user (not AUTOMATIC) moves
        // on.
        if (mode == AdvanceMode.AUTOMATIC && this.repeatMode == RepeatMode.ONE_TRACK && isValidIndex(this.currentIndex)) {
            return this.currentIndex;
        }
        // With no current track (-1) this starts at the first.
        int index = this.currentIndex + 1;
        // With 3 tracks and current 2, index 3 wraps to 0 under ALL_TRACKS and gives -1 otherwise.
        if (index >= this.tracks.size()) {
            if (this.repeatMode != RepeatMode.ALL_TRACKS) {
                return -1;
            }
            index = 0;
        }
        this.currentIndex = index;
        return this.currentIndex;
    }

    /**
     * Makes the track before the current one current and returns its index. Before the first
     * track comes the last under ALL_TRACKS; otherwise there is none: -1 is returned and the
     * current track stays.
     */
    public final int previous() {
        // ONE_TRACK plays no part in going back.
        if (this.tracks.isEmpty()) {
            return -1;
        }
        // With no current track (-1) this is -2, which wraps to the last track or gives -1.
        int index = this.currentIndex - 1;
        if (index < 0) {
            if (this.repeatMode != RepeatMode.ALL_TRACKS) {
                return -1;
            }
            index = this.tracks.size() - 1;
        }
        this.currentIndex = index;
        return this.currentIndex;
    }

    /**
     * Built from the same definition (the same id), so a refreshed feed has the same source as
     * the playlist it replaces.
     */
    public final boolean hasSameSource(Playlist other) {
        return other != null && this.id.equals(other.id);
    }

    /**
     * The same source and the same tracks in the same order, so an index means the same track in
     * both.
     */
    public final boolean matches(Playlist other) {
        // The lock guards only the kept pair. The comparison itself runs outside it.
        synchronized (Playlist.class) {
            if (this == comparedPlaylist && other == comparedWith) {
                return comparedResult;
            }
        }
        // Sizes are compared first so the loop can index other's tracks in range. A null other
        // stops at hasSameSource.
        boolean result = hasSameSource(other) && this.tracks.size() == other.tracks.size();
        for (int i = 0; result && i < this.tracks.size(); i++) {
            result = this.tracks.get(i).isSameAs(other.tracks.get(i));
        }
        synchronized (Playlist.class) {
            comparedPlaylist = this;
            comparedWith = other;
            comparedResult = result;
        }
        return result;
    }

    /**
     * A copy of this playlist (it came through an intent) or this playlist itself.
     */
    final boolean isSamePlaylist(Playlist other) {
        return matches(other);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeString(this.id);
        out.writeString(this.title);
        out.writeString(this.description);
        // Null when there is no image; toUrl turns it back into null on reading.
        out.writeString(this.imageUrl != null ? this.imageUrl.toString() : null);
        out.writeString(this.link);
        // The count goes first so the reader knows how many items follow.
        out.writeInt(this.tracks.size());
        for (AudioItem item : this.tracks) {
            item.writeToParcel(out, flags);
        }
        out.writeString(this.assetFolder);
        out.writeLong(this.lastChecked);
        out.writeInt(this.currentIndex);
        // State, order and repeat mode must be non-null here, since name() on null throws.
        out.writeString(this.state.name());
        out.writeString(this.playbackOrder.name());
        out.writeString(this.repeatMode.name());
        out.writeIntArray(this.shuffleOrder);
    }
}
