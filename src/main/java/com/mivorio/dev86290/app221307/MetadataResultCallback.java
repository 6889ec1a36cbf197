/*
 * Applies a loaded tag result to AudioService's current item and ends the tag request either way.
 */
package com.mivorio.dev86290.app221307;

final class MetadataResultCallback implements MetadataLoadCallback {
  final AudioService service;

  MetadataResultCallback(AudioService service) {
    this.service = service;
  }

  @Override
  public final void onMetadataLoaded(MetadataResult data) {
    // Null and the empty sentinel leave the item and notification unchanged.
    if((data != null) && (data != MetadataResult.empty())) {

      AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
      builder.uri = data.getArtist();
      service.currentItem = builder.build();

      service.updateNotification(service.buildNotification());

      service.notifyItemChanged();
    }

    // Runs for every result, so a pending tag request is always closed.
    service.finishTagRequest();
  }
}
