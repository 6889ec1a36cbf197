package com.mivorio.dev86290.app221307;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The audio cache: a CacheItem per episode uri. It travels as a Parcelable between
 * AudioCacheService and the services that save and load it. The map is read and written from the
 * main thread and from PlaylistLoader's worker thread, hence the concurrent map (which takes no
 * null key, so lookups of a null uri find nothing).
 */
public final class AudioCacheMap implements CacheStore, Parcelable {
    /**
     * A shared empty map; AudioCacheService replaces it before writing.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();

    final Map<String, CacheItem> items = new ConcurrentHashMap<String, CacheItem>();
    private CacheListener listener;

    public AudioCacheMap() {
    }

    /**
     * Reads what writeToParcel wrote; the byte only sets this constructor apart, AudioCacheMapCreator
     * passes 0.
     */
    AudioCacheMap(Parcel in, byte unused) {
        // Same order as writeToParcel: key, position, state name, path, then downloaded as 0 or 1.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            CacheItem item = new CacheItem();
            String key = in.readString();
            item.position = in.readInt();
            item.state = CacheState.valueOf(in.readString());
            item.path = in.readString();
            item.downloaded = in.readInt() != 0;
            this.items.put(key, item);
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The count goes first so the reading constructor knows how many entries follow.
        out.writeInt(this.items.size());
        for (Map.Entry<String, CacheItem> entry : this.items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeString(entry.getKey());
            out.writeInt(item.position);
            out.writeString(item.state.name());
            out.writeString(item.path);
            out.writeInt(item.downloaded ? 1 : 0);
        }
    }

    /**
     * Keeps one listener; a later call, or null, replaces it.
     */
    @Override
    public final void addListener(CacheListener cacheListener) {
        this.listener = cacheListener;
    }

    /**
     * Creates and stores an empty item on first write, so every put works on a uri not seen
     * before.
     */
    private CacheItem itemFor(String key) {
        CacheItem item = this.items.get(key);
        if (item == null) {
            item = new CacheItem();
            this.items.put(key, item);
        }
        return item;
    }

    private void stateChanged(String key, CacheState status) {
        // Read once into a local, so a listener cleared between the check and the call is never
        // called as null.
        CacheListener cacheListener = this.listener;
        if (cacheListener != null) {
            cacheListener.onItemChanged(key, status);
        }
    }

    @Override
    public final void putInt(String key, int position) {
        itemFor(key).position = position;
    }

    @Override
    public final void putItemWithIndex(String key, int position, CacheState status) {
        CacheItem item = itemFor(key);
        item.position = position;
        item.state = status;
        stateChanged(key, status);
    }

    @Override
    public final void putItem(String key, CacheState status) {
        itemFor(key).state = status;
        stateChanged(key, status);
    }

    @Override
    public final void putString(String key, String path) {
        itemFor(key).path = path;
    }

    @Override
    public final void putBoolean(String key, boolean downloaded) {
        itemFor(key).downloaded = downloaded;
    }

    @Override
    public final boolean hasKey(String key) {
        // Checked before the lookup because ConcurrentHashMap throws on a null key.
        return key != null && this.items.containsKey(key);
    }

    @Override
    public final boolean isFlagged(String key) {
        // An unknown uri reads from CacheItem.empty(), so reads never add an item.
        return getCacheItem(key).downloaded;
    }

    @Override
    public final int getInt(String key) {
        return getCacheItem(key).position;
    }

    @Override
    public final CacheState getItem(String key) {
        return getCacheItem(key).state;
    }

    @Override
    public final String getString(String key) {
        return getCacheItem(key).path;
    }

    /**
     * The file of a downloaded uri, or "" while it has none.
     */
    @Override
    public final String getPath(String key) {
        CacheItem item = getCacheItem(key);
        return item.downloaded ? item.path : "";
    }

    /**
     * The file a download of the uri goes to; the hash of the uri keeps two episodes whose URLs end
     * in the same file name apart.
     */
    @Override
    public final String getAlias(String key) {
        // Integer.toHexString prints the hash unsigned, so a negative hash gives eight digits (-1
        // gives ffffffff). A null key throws here.
        return new File(getStoreId(), Integer.toHexString(key.hashCode()) + "_" + URLUtil.guessFileName(key, null, null)).getPath();
    }

    /**
     * The cache folder: the app's own folder on external storage.
     */
    @Override
    public final String getStoreId() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.mivorio.dev86290.app221307/cache").getPath();
    }

    @Override
    public final CacheItem getCacheItem(String key) {
        // The null check keeps the ConcurrentHashMap lookup from throwing.
        CacheItem item = key != null ? this.items.get(key) : null;
        return item != null ? item : CacheItem.empty();
    }
}
