/*
 * Marks the wrapper ERROR on a MediaPlayer error, then lets the client error listener decide; with
 * no listener it reports the error as unhandled (false).
 */
package com.mivorio.dev86290.app221307;

import android.media.MediaPlayer;

final class ErrorForwarder implements MediaPlayer.OnErrorListener {

    final MediaPlayerWrapper wrapper;

    ErrorForwarder(MediaPlayerWrapper wrapper) {
        this.wrapper = wrapper;
    }

    public final boolean onError(MediaPlayer mp, int what, int extra) {
        wrapper.setState(PlayerState.ERROR);
        return wrapper.errorListener != null && wrapper.errorListener.onError(mp, what, extra);
    }
}
