/*
 * Runnable that calls AudioService.requestMetadata with the name captured at construction.
 */
package com.mivorio.dev86290.app221307;

final class ReleaseAudioRunnable implements Runnable {
  final AudioService service;
  final String name;

  ReleaseAudioRunnable(AudioService mediaPlayerAdap, String string) {
    service = mediaPlayerAdap;
    name = string;
  }

  public final void run() {
    service.requestMetadata(name);
  }

}
