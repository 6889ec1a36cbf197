/*
 * Decides how AudioService reacts to stream info before playback starts.
 */
package com.mivorio.dev86290.app221307;

final class StreamErrorListener implements StreamListener {
  final AudioService service;

  StreamErrorListener(AudioService audioService) {
    service = audioService;
  }

  @Override
  public final void onStreamInfo(StreamInfo infoData) {
    // Null info and the empty sentinel both show the file access error.
    if((infoData == null) || (infoData == StreamInfo.empty())) {
      service.showError(service.getString(R.string.error_accessing_audio_file));
    } else if(!infoData.isOnline()) {
      service.showError(service.getString(R.string.shoutcast_stream_offline));
    } else if(!service.stopped) {
      // Updates are scheduled in 100 ms and the lock is held before the stream starts.
      service.handler.postDelayed(service.updateRunnable, 100L);
      service.lockHelper.acquire();

      service.startStream();
    } else {
      service.showError(service.getString(R.string.error_accessing_audio_file));
    }

  }
}
