package com.mivorio.dev86290.app221307;

/**
 * What a playlist's current track is doing, as the row markers show it.
 */
public enum PlaybackState {

    /**
     * Every new or restored playlist starts Stopped. Parcels carry the state by its name, so
     * renaming a constant breaks reading it back.
     */
    Stopped,
    Preparing,
    Playing,
    Paused

}
