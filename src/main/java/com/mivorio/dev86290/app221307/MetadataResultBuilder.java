/*
 * Mutable builder whose setters each store one value, possibly null, and return the same builder
 * for chaining; build() passes the builder to MetadataResult, which copies out only artist, album
 * and year.
 */
package com.mivorio.dev86290.app221307;

/**
 * Collects the values MediaMetadataRetriever gives, each possibly null.
 */
final class MetadataResultBuilder {
    String title;
    String artist;
    String album;
    String year;
    String duration;
    String genre;

    MetadataResultBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    MetadataResultBuilder setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    MetadataResultBuilder setAlbum(String album) {
        this.album = album;
        return this;
    }

    MetadataResultBuilder setYear(String year) {
        this.year = year;
        return this;
    }

    MetadataResultBuilder setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    MetadataResultBuilder setGenre(String genre) {
        this.genre = genre;
        return this;
    }

    /**
     * Each call makes a new result from the current fields, so later setter calls leave results
     * already built unchanged.
     */
    MetadataResult build() {
        return new MetadataResult(this);
    }
}
