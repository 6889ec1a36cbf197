package com.mivorio.dev86290.app221307;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * The memory cache of the image loader: an eighth of the heap, counted in kilobytes, shared by
 * every loader of the process.
 */
final class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    private static BitmapCache instance;

    private BitmapCache(int maxKilobytes) {
        super(maxKilobytes);
    }

    /**
     * Synchronized so that concurrent first calls build a single instance.
     */
    static synchronized BitmapCache getInstance() {
        if (instance == null) {
            // The limit is in kilobytes to match sizeOf. For example, a 64 MB heap limit gives
            // 65536 / 8 = 8192 KB.
            instance = new BitmapCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        }
        return instance;
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // Integer division rounds down, so a bitmap under 1 KB costs 0. For example, 100x100 at 4
        // bytes a pixel gives 400 * 100 / 1024 = 39.
        return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
