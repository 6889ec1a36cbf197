/*
 * States the wrapper mirrors for its MediaPlayer; IDLE is the start and reset value.
 */
package com.mivorio.dev86290.app221307;

public enum PlayerState {

    IDLE,
    ERROR,
    INITIALIZED,
    PREPARING,
    PREPARED,
    STARTED,
    STOPPED,
    PLAYBACK_COMPLETED,
    PAUSED,
    RELEASED
    
}
