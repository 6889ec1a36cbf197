/*
 * The helper itself is the listener registered with AudioManager, so abandonFocus must be called
 * on the same instance that requested focus.
 */
package com.mivorio.dev86290.app221307;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and abandons audio focus for music playback and
 * forwards focus changes to an AudioFocusCallback.
 */
public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
  AudioManager audioManager;

  AudioFocusCallback listener;

  public AudioFocusHelper(Context context, AudioFocusCallback callback) {
    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    listener = callback;
  }

  public final boolean abandonFocus() {
    return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
  }

  /**
   * Focus is requested on the music stream with the caller's duration hint, and the result is true
   * only for a granted request.
   */
  public final boolean requestFocus(int durationHint) {
    return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
        durationHint);
  }

  @Override
  public final void onAudioFocusChange(int focusChange) {
    // A null callback drops every change.
    if(listener != null) {

      // A ducking loss passes true so playback may go on quietly. Transient and permanent losses
      // both pass false, AUDIOFOCUS_GAIN calls onFocusGained, and any other code, such as a
      // transient gain, is ignored.
      switch(focusChange) {
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
          listener.onFocusLost(true);
        }
        break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        case AudioManager.AUDIOFOCUS_LOSS: {
          listener.onFocusLost(false);
        }
        break;
        case AudioManager.AUDIOFOCUS_GAIN: {
          listener.onFocusGained();
        }
        break;
        default: {
        }
      }
    }
  }

}
