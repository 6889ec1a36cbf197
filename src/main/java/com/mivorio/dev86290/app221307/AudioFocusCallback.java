package com.mivorio.dev86290.app221307;

/**
 * Receives audio focus changes forwarded by AudioFocusHelper.
 */
public interface AudioFocusCallback {
  void onFocusGained();

  /**
   * canDuck true means playback may continue at lower volume.
   */
  void onFocusLost(boolean canDuck);
}
