/*
 * Routes store changes seen by the loader receiver to its AudioCacheService.
 */
package com.mivorio.dev86290.app221307;

final class ReceiverCacheListener implements CacheListener {
  final AudioCacheService.AudioCacheLoaderReceiver receiver;

  ReceiverCacheListener(AudioCacheService.AudioCacheLoaderReceiver loaderReceiver) {
    receiver = loaderReceiver;
  }

  @Override
  public final void onItemChanged(String key, CacheState status) {
    // The broadcast always goes out first, and the service's optional listener is called
    // afterwards only if set.
    receiver.service.broadcastStatusChange(key, status);

    if(receiver.service.listener != null) {
      receiver.service.listener.onItemChanged(key, status);
    }
  }
}
