package com.mivorio.dev86290.app221307;

/**
 * When a playlist's feed tracks are fetched. MANUAL: build() leaves them as tracks, and the
 * playlist manager expands them into episodes when asked.
 */
public enum ExpandMode {

    MANUAL

}
