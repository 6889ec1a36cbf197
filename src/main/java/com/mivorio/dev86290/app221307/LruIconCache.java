package com.mivorio.dev86290.app221307;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

/**
 * Caches icon bitmaps in an LRU cache, keyed by the icon's position.
 */
public final class LruIconCache implements IconCache {
  private final LruCache cache;

  private WeakReference contextRef = null;

  public LruIconCache(Context context) {
    // Keys are decimal strings of the position, so position 12 is stored as "12".
    cache = new LruCache(context);
    contextRef = new WeakReference(context);
  }

  /**
   * Tries to return a BitmapDrawable based on the bitmap cache
   *
   * @param key the position of the cached icon
   * @return the cached icon or null if one needs to be retrieved
   */
  @Override
  public final Drawable getDrawable(int key) {
    Bitmap bitmap = (Bitmap) cache.get(Integer.toString(key));

    Context context = null;
    Resources resources = null;

    // Without a live context this returns null, even if the bitmap is cached.
    if((contextRef != null) && ((context = (Context) contextRef.get()) != null)) {
      resources = context.getResources();
    }

    return ((bitmap != null) && (resources != null)) ? new BitmapDrawable(resources, bitmap) : null;
  }

  /**
   * Stores a bitmap copy of the icon
   *
   * @param key      the position of the cached icon
   * @param drawable to be cached, subject to LRU eviction
   */
  @Override
  public final void putDrawable(int key, Drawable drawable) {
    Bitmap bitmap = null;

    if(drawable instanceof BitmapDrawable) {
      bitmap = ((BitmapDrawable) drawable).getBitmap();
    } else {
      // Non-bitmap drawables are drawn onto an ARGB_8888 bitmap at their intrinsic size. Sizes of
      // 0 or less, such as -1 for drawables with no intrinsic size, become 1 because createBitmap
      // rejects them.
      int w = drawable.getIntrinsicWidth();
      if(w <= 0) {
        w = 1;
      }
      int h = drawable.getIntrinsicHeight();
      if(h <= 0) {
        h = 1;
      }
      bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas((Bitmap) bitmap);
      int i = canvas.getWidth();
      (drawable).setBounds(0, 0, i, canvas.getHeight());
      drawable.draw(canvas);
    }

    if(bitmap != null) {
      cache.set(Integer.toString(key), bitmap);
    }
  }

  @Override
  public final boolean hasDrawable(int id) {
    // True only while the bitmap has not been evicted.
    return cache.get(Integer.toString(id)) != null;
  }
}
