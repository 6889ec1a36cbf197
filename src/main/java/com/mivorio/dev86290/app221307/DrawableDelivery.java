/*
 * Runnable that hands a drawable loaded on the worker thread to the request's target on the
 * handler's thread. A null target is skipped.
 */
package com.mivorio.dev86290.app221307;

import android.graphics.drawable.Drawable;

final class DrawableDelivery implements Runnable {
  final IconLoaderRunnable loader;
  final IconRequest request;
  final Drawable drawable;

  DrawableDelivery(IconLoaderRunnable loader, IconRequest request, Drawable drawable) {
    this.loader = loader;
    this.request = request;
    this.drawable = drawable;
  }

  public final void run() {
    if(request.target != null) {
      request.target.onDrawable(drawable);
    }
  }

}
