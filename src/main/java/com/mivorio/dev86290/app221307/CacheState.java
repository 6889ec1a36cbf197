package com.mivorio.dev86290.app221307;

import android.content.Context;

/**
 * Download and play state of one cached episode, as the list rows and the episode screen show it.
 */
public enum CacheState {
    /**
     * 0 is no resource id; describe() gives empty text for it.
     */
    NONE(0),
    READY(R.string.cache_state_ready),
    QUEUED(R.string.cache_state_queued),
    DOWNLOADING(R.string.cache_state_downloading),
    DOWNLOADED(R.string.cache_state_downloaded),
    STREAMING(R.string.cache_state_streaming),
    PLAYING(R.string.cache_state_playing),
    PAUSED(R.string.cache_state_paused),
    STOPPED(R.string.cache_state_stopped),
    CANCELLED(R.string.cache_state_cancelled),
    ERROR(R.string.cache_state_error);

    private final int textId;

    /**
     * textId is a string resource id, or 0 for a state with no text.
     */
    CacheState(int textId) {
        this.textId = textId;
    }

    /**
     * The status text of a row in this state; NONE has none.
     */
    public final String describe(Context context) {
        // Any other constant given 0 would also show empty text.
        return this.textId != 0 ? context.getString(this.textId) : "";
    }
}
