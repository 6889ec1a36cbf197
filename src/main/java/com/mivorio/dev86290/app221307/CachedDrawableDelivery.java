/*
 * Runnable that delivers a cache hit on the handler's thread by reading the cache again there.
 */
package com.mivorio.dev86290.app221307;

import android.graphics.drawable.Drawable;

final class CachedDrawableDelivery implements Runnable {
  final IconLoaderRunnable loader;
  final IconRequest request;

  CachedDrawableDelivery(IconLoaderRunnable loader, IconRequest request) {
    this.loader = loader;
    this.request = request;
  }

  public final void run() {
    if(request.target != null) {

      // If the entry was evicted after posting, getDrawable returns null and the target gets no
      // call.
      Drawable drawable = loader.owner.callback.getDrawable(request.position);
      if(drawable != null) {
        request.target.onDrawable(drawable);
      }

    }
  }

}
