package com.mivorio.dev86290.app221307;

/**
 * Holds the callback of the list screen's progress updates. One instance is made per screen.
 */
final class ProgressTicker {

    /**
     * Final, so a ticker reports to one callback for its whole life.
     */
    final ProgressTickerCallback callback;

    ProgressTicker(ProgressTickerCallback callback) {
        this.callback = callback;
    }
}
