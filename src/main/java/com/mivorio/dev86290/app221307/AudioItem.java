package com.mivorio.dev86290.app221307;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: an asset file, a remote file (a podcast episode), a feed or a live
 * stream. Items do not change once built; AudioItemBuilder makes a changed copy.
 */
public final class AudioItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioItemCreator();

    /**
     * Built once from a fresh builder with its defaults; empty() always hands out this one
     * instance.
     */
    private static final AudioItem EMPTY = new AudioItemBuilder().build();

    final String title;
    final String uri;
    final String artist;
    final SourceType sourceType;
    final String album;
    final String genre;
    final String artworkUrl;
    /** In seconds; 0 when unknown. */
    final int duration;
    final String description;
    /** The date as the feed gave it (RSS pubDate), read by DateParser. */
    final String pubDate;

    /**
     * The byte only tells this constructor from the Parcel one; AudioItemBuilder.build() is the
     * way to make an item.
     */
    AudioItem(AudioItemBuilder builder, byte unused) {
        this.title = builder.title;
        this.uri = builder.uri;
        this.artist = builder.artist;
        this.sourceType = builder.sourceType;
        this.album = builder.album;
        this.genre = builder.genre;
        this.artworkUrl = builder.artworkUrl;
        this.duration = builder.duration;
        this.description = builder.description;
        this.pubDate = builder.pubDate;
    }

    AudioItem(Parcel in, byte unused) {
        this.title = in.readString();
        this.uri = in.readString();
        this.artist = in.readString();
        // Reads in the order writeToParcel writes; the source type travels as its enum name.
        this.sourceType = SourceType.valueOf(in.readString());
        this.album = in.readString();
        this.genre = in.readString();
        this.artworkUrl = in.readString();
        this.duration = in.readInt();
        this.description = in.readString();
        this.pubDate = in.readString();
    }

    /**
     * The item with empty fields, standing for "no item" where null is not wanted.
     */
    static AudioItem empty() {
        return EMPTY;
    }

    /**
     * Null-safe isSameAs: two nulls are the same.
     */
    static boolean areSame(AudioItem a, AudioItem b) {
        return a == null ? b == null : a.isSameAs(b);
    }

    /**
     * Same track: same uri, title and source type. Other fields (dates, descriptions) may differ
     * between two readings of the same feed.
     */
    final boolean isSameAs(AudioItem other) {
        // This item's uri and title must not be null. The other's may be null and then simply
        // differ.
        return other != null && this.uri.equals(other.uri) && this.title.equals(other.title) && this.sourceType == other.sourceType;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getUri() {
        return this.uri;
    }

    public final String getArtist() {
        return this.artist;
    }

    public final String getAlbum() {
        return this.album;
    }

    public final SourceType getSourceType() {
        return this.sourceType;
    }

    public final int getDuration() {
        return this.duration;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getPubDate() {
        return this.pubDate;
    }

    /**
     * The date the rows show: the publication date.
     */
    public final String getDate() {
        return this.pubDate;
    }

    final boolean isAsset() {
        return this.sourceType == SourceType.ASSET;
    }

    /**
     * Fetched over the network: an http or https uri that is not in the assets.
     */
    final boolean isRemote() {
        // An asset never counts as remote, even when its uri starts with http.
        return !isAsset() && (this.uri.startsWith("http://") || this.uri.startsWith("https://"));
    }

    final boolean isStreamOnly() {
        return this.sourceType.isLiveStream();
    }

    final boolean isDownloadable() {
        // A live stream is played from the network but never downloaded.
        return isRemote() && !isStreamOnly();
    }

    /**
     * An asset is on the device whole; anything else has to be fetched first.
     */
    final TaskState getAvailability() {
        return isAsset() ? TaskState.DONE : TaskState.PENDING;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // This order must match the Parcel constructor's reads; change both together.
        out.writeString(this.title);
        out.writeString(this.uri);
        out.writeString(this.artist);
        out.writeString(this.sourceType.name());
        out.writeString(this.album);
        out.writeString(this.genre);
        out.writeString(this.artworkUrl);
        out.writeInt(this.duration);
        out.writeString(this.description);
        out.writeString(this.pubDate);
    }
}
