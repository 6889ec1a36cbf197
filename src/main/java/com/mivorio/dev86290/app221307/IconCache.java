/*
 * Position-keyed drawable cache that lets the icon loader skip reloading an icon.
 */
package com.mivorio.dev86290.app221307;

import android.graphics.drawable.Drawable;

public interface IconCache {

  public Drawable getDrawable(int position);

  public void putDrawable(int position, Drawable drawable);

  public boolean hasDrawable(int position);
}
