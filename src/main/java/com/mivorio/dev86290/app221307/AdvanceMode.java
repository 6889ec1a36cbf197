package com.mivorio.dev86290.app221307;

/**
 * Why a playlist moves on: the user asked for the next track, or the current one ended. Only the
 * latter repeats a track under RepeatMode.ONE_TRACK.
 */
public enum AdvanceMode {

    /**
     * The user skipped: moves on even under RepeatMode.ONE_TRACK.
     */
    MANUAL,
    AUTOMATIC

}
