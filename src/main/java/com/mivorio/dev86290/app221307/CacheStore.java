/*
 * Key-value contract for the audio cache: typed getters and setters for ints, strings, booleans
 * and CacheState entries, key lookups for paths and aliases, and listener registration.
 * FileDeleteCallback uses putBoolean and putItem to reset an entry after deletion.
 */
package com.mivorio.dev86290.app221307;

public interface CacheStore {
  public abstract void addListener(CacheListener cacheListener);

  public abstract void putInt(String key, int id);

  public abstract void putItemWithIndex(String key, int id, CacheState status);

  public abstract void putItem(String key, CacheState status);

  public abstract void putString(String key, String id);

  public abstract void putBoolean(String key, boolean status);

  public abstract boolean hasKey(String key);

  public abstract boolean isFlagged(String key);

  public abstract int getInt(String key);

  public abstract CacheState getItem(String key);

  public abstract String getString(String key);

  public abstract String getPath(String key);

  public abstract String getAlias(String key);

  public abstract String getStoreId();

  public abstract CacheItem getCacheItem(String key);

}
