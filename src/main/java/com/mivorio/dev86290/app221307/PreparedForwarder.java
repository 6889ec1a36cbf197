/*
 * Marks the wrapper PREPARED when the MediaPlayer finishes preparing, then forwards the event to
 * the client prepared listener, which therefore already sees the new state.
 */
package com.mivorio.dev86290.app221307;

import android.media.MediaPlayer;

final class PreparedForwarder implements MediaPlayer.OnPreparedListener {

    final MediaPlayerWrapper wrapper;

    PreparedForwarder(MediaPlayerWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        wrapper.setState(PlayerState.PREPARED);
        if (wrapper.preparedListener != null) {
            wrapper.preparedListener.onPrepared(mp);
        }
    }
}
