package com.mivorio.dev86290.app221307;

/**
 * What the cache keeps for one episode uri: its saved position in milliseconds (-1 when none was
 * saved), its state, the path of its file and whether that file was downloaded whole.
 */
public final class CacheItem {
    int position = -1;
    CacheState state = CacheState.NONE;
    /**
     * An item with no file has an empty path, not null.
     */
    String path = "";
    boolean downloaded;

    /**
     * The item of a uri the cache does not hold.
     */
    static CacheItem empty() {
        // Each call makes a fresh item, so a caller may change it without touching any other.
        return new CacheItem();
    }

    public final boolean isDownloaded() {
        return this.downloaded;
    }

    public final CacheState getState() {
        return this.state;
    }
}
