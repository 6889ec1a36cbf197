/*
 * Finishes a cache file deletion for one key and reports the outcome through AudioCacheService
 * broadcasts.
 */
package com.mivorio.dev86290.app221307;

final class FileDeleteCallback implements FileDeleteListener {
  final AudioCacheService service;
  final String key;
  final String path;

  FileDeleteCallback(AudioCacheService service, String k, String p) {
    this.service = service;
    key = k;
    path = p;
  }

  @Override
  public final void onDeleted(boolean deleted) {
    if(deleted) {
      // On success the flag is cleared and the state reset to READY before the deletion is
      // broadcast; on failure the store is left unchanged.
      service.store.putBoolean(key, false);
      service.store.putItem(key, CacheState.READY);

      service.broadcastDeleted(key, path);
    } else {
      service.broadcastErrorWithMessage(key, "Unable to delete file: '" + path + "'");
    }
  }

}
