/*
 * Runnable that calls AudioService.requestStreamInfo with the name captured at construction.
 */
package com.mivorio.dev86290.app221307;

final class LoadAudioRunnable implements Runnable {
  final AudioService service;
  final String name;

  LoadAudioRunnable(AudioService mediaPlayerAdap, String string) {
    service = mediaPlayerAdap;
    name = string;
  }

  public final void run() {
    service.requestStreamInfo(name);
  }

}
