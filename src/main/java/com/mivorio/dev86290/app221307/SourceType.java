package com.mivorio.dev86290.app221307;

/**
 * Where a track's uri points: a plain uri (a remote file), a file in the app's assets, an RSS
 * feed whose items become the playlist's episodes, or a SHOUTcast live stream.
 */
public enum SourceType {

    URI,
    ASSET,
    RSS,
    SHOUTCAST;

    /**
     * A live stream has no end and no file: it can be played but not downloaded or set as a sound.
     */
    public final boolean isLiveStream() {
        // Only SHOUTCAST is live. An RSS feed's episodes are files like the rest.
        return this == SHOUTCAST;
    }
}
