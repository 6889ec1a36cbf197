/*
 * Keeps AudioService's reference to the bound cache service and its bound flag in step with the
 * connection state.
 */
package com.mivorio.dev86290.app221307;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection implements ServiceConnection {
  final AudioService service;

  AudioCacheServiceConnection(AudioService audioService) {
    service = audioService;
  }

  public final void onServiceConnected(ComponentName className, IBinder iBinder) {
    // The binder must be a ServiceBinder, or this cast throws.
    service.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
    service.cacheServiceBound = true;
  }

  public final void onServiceDisconnected(ComponentName name) {
    // The flag is cleared before the reference, so code that checks the flag first stops using the
    // service.
    service.cacheServiceBound = false;
    service.cacheService = null;
  }
}
