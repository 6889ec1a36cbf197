package com.mivorio.dev86290.app221307;

/**
 * Receives the metadata a MetadataTask read, on the main thread.
 */
interface MetadataLoadCallback {
    /**
     * An unreadable source gives MetadataResult.empty(), which is told apart by identity.
     */
    void onMetadataLoaded(MetadataResult result);
}
