package com.mivorio.dev86290.app221307;

/**
 * Owner of ItemInfo entries.
 */
interface ItemContainer {
}
