package com.mivorio.dev86290.app221307;

import android.graphics.drawable.Drawable;

/**
 * Receives notifications of drawables in an asynchronous callback
 */
public interface DrawableTarget {

  /**
   * Called on the handler's thread with the loaded drawable.
   */
  public void onDrawable(Drawable drawable);

}
