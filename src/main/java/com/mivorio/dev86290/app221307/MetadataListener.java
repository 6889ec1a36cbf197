package com.mivorio.dev86290.app221307;

/**
 * Receives, on the main thread, the metadata read from inside a live stream: the title it sends
 * now (ICY StreamTitle) and the station's name (icy-name header). Either is empty when the stream
 * sends none.
 */
interface MetadataListener {
    void onMetadata(String streamTitle, String stationName);
}
