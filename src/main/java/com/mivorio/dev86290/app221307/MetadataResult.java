package com.mivorio.dev86290.app221307;

/**
 * Metadata read from a media source. A source that cannot be read gives the one empty result,
 * which callers tell apart by identity.
 */
final class MetadataResult {
    /**
     * Built once, so every empty() call returns the same object the identity checks need.
     */
    private static final MetadataResult EMPTY = new MetadataResultBuilder().build();

    final String artist;
    final String album;
    final String year;

    /**
     * Only artist, album and year are kept; the builder's title, duration and genre are dropped.
     * Any of them may be null.
     */
    MetadataResult(MetadataResultBuilder builder) {
        this.artist = builder.artist;
        this.album = builder.album;
        this.year = builder.year;
    }

    static MetadataResult empty() {
        return EMPTY;
    }

    String getArtist() {
        return this.artist;
    }

    String getAlbum() {
        return this.album;
    }

    String getYear() {
        return this.year;
    }
}
