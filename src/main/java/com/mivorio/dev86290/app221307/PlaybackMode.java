/*
 * Two playback modes: streaming, or downloading before playing.
 */
package com.mivorio.dev86290.app221307;

enum PlaybackMode {

    STREAM,
    DOWNLOAD_AND_PLAY

}
