/*
 * Relays each cache item change as a broadcast from the service and then to its optional listener.
 */
package com.mivorio.dev86290.app221307;

final class ServiceCacheListener implements CacheListener {
  final AudioCacheService service;

  ServiceCacheListener(AudioCacheService service) {
    this.service = service;
  }

  @Override
  public final void onItemChanged(String itemId, CacheState status) {
    service.broadcastStatusChange(itemId, status);

    if(service.listener != null) {
      service.listener.onItemChanged(itemId, status);
    }
  }
}
