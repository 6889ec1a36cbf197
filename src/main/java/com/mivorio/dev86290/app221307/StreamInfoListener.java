/*
 * Handles each stream info poll result.
 */
package com.mivorio.dev86290.app221307;

final class StreamInfoListener implements StreamListener {
  final AudioService service;

  StreamInfoListener(AudioService service) {
    this.service = service;
  }

  @Override
  public final void onStreamInfo(StreamInfo data) {
    // The pending request is cleared first, so every path below runs with no request outstanding.
    service.finishStreamInfoRequest();

    // Null info or the empty sentinel falls back to a metadata request for the stream URL, and
    // this poll schedules no further stream info request.
    if((data == null) || (data == StreamInfo.empty())) {

      if(service.stream != null) {
        service.requestMetadata(service.stream.getUrl());
      }

      return;
    }

    String streamUri = data.getStreamUri();

    if((streamUri != null) && !"".equals(streamUri)) {

      // The item, notification and listeners change only when the reported URI differs from the
      // current one.
      if((service.currentItem == null) || !streamUri.equals(service.currentItem.getUri())) {
        AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
        builder.uri = streamUri;
        service.currentItem = builder.build();

        service.updateNotification(service.buildNotification());

        service.notifyItemChanged();
      }

      long delay;

      // An unmetered network uses the Wi-Fi delay and a metered one uses the mobile delay.
      if(!UrlUtils.isOnMeteredNetwork(service)) {
        delay = AudioService.streamInfoDelayWifi;
      } else {
        delay = AudioService.streamInfoDelayMobile;
      }

      service.scheduleStreamInfoRequest(service.currentItem.getTitle(), delay);

    } else {

      // An empty stream URI falls back to metadata the same way as empty info, and stream info
      // polling stops.
      if(service.stream != null) {
        service.requestMetadata(service.stream.getUrl());
      }

    }

  }
}
