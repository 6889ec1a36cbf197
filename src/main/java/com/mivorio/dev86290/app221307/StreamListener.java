package com.mivorio.dev86290.app221307;

/**
 * Receives, on the main thread, what a live stream's server said about it; StreamInfo.empty()
 * when it could not be asked.
 */
interface StreamListener {
    /**
     * Compare info with StreamInfo.empty() by identity, not by its fields.
     */
    void onStreamInfo(StreamInfo info);
}
