/*
 * Handles each metadata poll result for AudioService. It applies a changed value to the current
 * item, counts consecutive failures, and schedules the next poll with a delay chosen by network
 * type until the failure limit is reached.
 */
package com.mivorio.dev86290.app221307;

final class MetadataUpdateCallback implements MetadataListener {
  final AudioService service;

  MetadataUpdateCallback(AudioService service) {
    this.service = service;
  }

  @Override
  public final void onMetadata(String fromTimer, String newMetadata) {
    long metadataRefreshDelay;

    boolean onWiFi = false;

    onWiFi = !UrlUtils.isOnMeteredNetwork(service);

    if(onWiFi) {
      metadataRefreshDelay = AudioService.metadataDelayWifi;
    } else {
      metadataRefreshDelay = AudioService.metadataDelayMobile;
    }

    // The success delay has a floor of 10000, so a configured 5000 becomes 10000. A retry delay
    // set below replaces it and skips this floor.
    if(metadataRefreshDelay < 10000L) {
      metadataRefreshDelay = 10000L;
    }

    // Only a first argument that is non-empty and not "unspecified" in any letter case counts as
    // success and resets the failure count.
    if((fromTimer != null) && (!"".equals(fromTimer)) && (!"unspecified".equalsIgnoreCase(fromTimer))) {

      if((service.currentItem == null) || !fromTimer.equals(service.currentItem.getUri())) {
        AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
        builder.uri = fromTimer;
        service.currentItem = builder.build();

        service.updateNotification(service.buildNotification());

        service.notifyItemChanged();
      }

      service.resetMetadataFailures();

    } else {

      // On failure, a usable second argument still updates the item, yet the attempt is counted as
      // a failure.
      if((newMetadata != null) && (!"".equals(newMetadata)) && (!"unspecified".equalsIgnoreCase(newMetadata))
          && ((service.currentItem == null) || !newMetadata.equals(service.currentItem.getUri()))) {
        AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
        builder.uri = newMetadata;
        service.currentItem = builder.build();

        service.updateNotification(service.buildNotification());

        service.notifyItemChanged();
      }

      ++service.metadataFailureCount;

      if(onWiFi) {
        metadataRefreshDelay = AudioService.metadataRetryDelayWifi;
      } else {
        metadataRefreshDelay = AudioService.metadataRetryDelayMobile;
      }

      // The retry delay is capped at 60000, so a configured 90000 becomes 60000.
      if(metadataRefreshDelay > 60000L) {
        metadataRefreshDelay = 60000L;
      }

    }

    service.finishMetadataRequest();

    int timerLimit = onWiFi ? AudioService.maxMetadataFailuresWifi : AudioService.maxMetadataFailuresMobile;

    // With a limit of 3, the third consecutive failure makes the count 3, and no further poll is
    // scheduled.
    if(service.metadataFailureCount < timerLimit) {
      service.scheduleMetadataRequest(service.currentItem.getTitle(), metadataRefreshDelay);
    }

    service.readTagsWhenPollingStopped();
  }

}
