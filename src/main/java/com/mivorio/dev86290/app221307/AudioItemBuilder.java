/*
 * Mutable builder for AudioItem; callers set its package-private fields directly and then call
 * build. The empty constructor starts from empty strings, zero duration and the URI source type.
 * The copy constructor starts from an existing item so a single field can be changed, and it needs
 * a non-null item.
 */
package com.mivorio.dev86290.app221307;

public final class AudioItemBuilder {
  String artist;
  SourceType sourceType;
  int duration;
  String title;
  String uri;
  String album;
  String genre;
  String artworkUrl;
  String description;
  String pubDate;

  public AudioItemBuilder() {
    this.title = "";
    this.uri = "";
    this.artist = "";
    this.sourceType = SourceType.URI;
    this.album = "";
    this.genre = "";
    this.artworkUrl = "";
    this.duration = 0;
    this.description = "";
    this.pubDate = "";
  }

  public AudioItemBuilder(AudioItem item) {
    this.title = item.title;
    this.uri = item.uri;
    this.artist = item.artist;
    this.sourceType = item.sourceType;
    this.album = item.album;
    this.genre = item.genre;
    this.artworkUrl = item.artworkUrl;
    this.duration = item.duration;
    this.description = item.description;
    this.pubDate = item.pubDate;
  }

  public final AudioItem build() {
    return new AudioItem(this, (byte) 0);
  }

}
