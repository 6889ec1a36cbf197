/*
 * Holds a reference to one MediaPlayerWrapper and declares nothing else.
 */
package com.mivorio.dev86290.app221307;

public final class PlayerControl {

    final MediaPlayerWrapper player;

    public PlayerControl(MediaPlayerWrapper player) {
        this.player = player;
    }

}
