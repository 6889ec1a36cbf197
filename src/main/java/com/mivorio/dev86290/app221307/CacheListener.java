/*
 * Callback told when a cached item's state changes, keyed by item id.
 */
package com.mivorio.dev86290.app221307;

public interface CacheListener {

  public abstract void onItemChanged(String itemId, CacheState status);
}
