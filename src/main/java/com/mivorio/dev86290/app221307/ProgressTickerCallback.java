package com.mivorio.dev86290.app221307;

/**
 * Holds the list screen whose progress a ProgressTicker reports to.
 */
final class ProgressTickerCallback {

    /**
     * A strong reference: the screen lives as long as this callback.
     */
    final Podcast3030 activity;

    ProgressTickerCallback(Podcast3030 activity) {
        this.activity = activity;
    }
}
