package com.mivorio.dev86290.app221307;

/**
 * What follows the end of a track: nothing after the last one, the same track again, or the
 * first track after the last one.
 */
public enum RepeatMode {

    /**
     * The declared order fixes ordinal() and values(), and the names fix valueOf().
     */
    OFF,
    ONE_TRACK,
    ALL_TRACKS

}
