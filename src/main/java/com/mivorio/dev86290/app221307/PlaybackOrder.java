package com.mivorio.dev86290.app221307;

/**
 * The order next and previous go through a playlist: as listed, or by its shuffle order.
 */
public enum PlaybackOrder {

    SEQUENTIAL,
    SHUFFLE

}
