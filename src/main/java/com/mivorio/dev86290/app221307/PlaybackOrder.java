package com.mivorio.dev86290.app221307;

/**
 * The play order the screen asks for. Its shuffle toggles drop the order they work out, so nothing
 * turns SHUFFLE on, and next and previous go as listed.
 */
public enum PlaybackOrder {

    /**
     * Next and previous in Playlist follow the track order whatever this is. SEQUENTIAL is the
     * default in both Playlist and PlaylistExpander.
     */
    SEQUENTIAL,
    SHUFFLE

}
