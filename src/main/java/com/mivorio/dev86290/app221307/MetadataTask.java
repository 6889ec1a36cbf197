package com.mivorio.dev86290.app221307;

/**
 * A track info load that reads a MetadataResult and hands it to a MetadataLoadCallback.
 */
interface MetadataTask extends TrackInfoTask {
}
