package com.mivorio.dev86290.app221307;

/**
 * A running load of track info (Podcast3030.trackInfoTask). Each one is an AsyncTask, whose
 * cancel(boolean) meets this method.
 */
interface TrackInfoTask {
    /**
     * True when the task was stopped; false when it could not be, for example because it had
     * already finished.
     */
    boolean cancel(boolean mayInterruptIfRunning);
}
