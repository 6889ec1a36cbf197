/*
 * Listens for the MediaPlayer's completion event, marks the wrapper PLAYBACK_COMPLETED, then
 * passes the event to the client's completion listener if one is set.
 */
package com.mivorio.dev86290.app221307;

import android.media.MediaPlayer;

final class CompletionForwarder implements MediaPlayer.OnCompletionListener {

    final MediaPlayerWrapper wrapper;

    CompletionForwarder(MediaPlayerWrapper wrapper) {
        this.wrapper = wrapper;
    }

    public final void onCompletion(MediaPlayer mp) {
        wrapper.setState(PlayerState.PLAYBACK_COMPLETED);
        if (wrapper.completionListener != null) {
            wrapper.completionListener.onCompletion(mp);
        }
    }
}
