/*
 * Runnable that calls AudioService.update on whichever thread runs it.
 */
package com.mivorio.dev86290.app221307;

final class AudioServiceUpdater implements Runnable {
  final AudioService service;

  AudioServiceUpdater(AudioService service) {
    this.service = service;
  }

  public final void run() {
    service.update();
  }
}
