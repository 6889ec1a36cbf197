/*
 * Worker body for IconLoader. It drains the owner's pending requests oldest first and serves each
 * from the IconCache if possible, otherwise from the owner's TypedArray. Every result is posted to
 * the owner's Handler, so targets get it on that handler's thread.
 */
package com.mivorio.dev86290.app221307;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoaderRunnable implements Runnable {
  final IconLoader owner;

  private IconLoaderRunnable(IconLoader loader) {
    owner = loader;
  }

  IconLoaderRunnable(IconLoader loader, byte b) {
    this(loader);
  }

  public final void run() {
    synchronized(this) {
      // The loop runs until the list is empty, so requests added while it runs are served too.
      while(owner.pendingRequests.size() > 0) {

        IconRequest request = null;
        Drawable drawable = null;

        request = (IconRequest) owner.pendingRequests.remove(0);

        if(request != null) {

          // A cache hit posts a delivery that reads the cache again on the handler thread.
          if(owner.callback.hasDrawable(request.position) && (owner.callback
              .getDrawable(request.position) != null)) {
            owner.handler.post(new CachedDrawableDelivery(this, request));
          } else {

            Context context = null;
            TypedArray iconsTypedArray = null;

            if(owner.contextRef != null) {
              context = (Context) owner.contextRef.get();
            }

            if(owner.iconsRef != null) {
              iconsTypedArray = (TypedArray) owner.iconsRef.get();
            }

            // If the array was collected but the context is alive, the owner reloads it for this
            // request.
            if((iconsTypedArray == null) && (context != null)) {
              owner.reloadIcons(context.getResources());
              if(owner.iconsRef != null) {
                iconsTypedArray = (TypedArray) owner.iconsRef.get();
              }
            }

            // With 10 icons, position 10 or -1 is dropped, and its target never hears back.
            if((context != null) && (iconsTypedArray != null) && (request != null) && (request.position >= 0)
                && (request.position < (0xFFFFFF)) && (request.position < iconsTypedArray.length())) {

              try {

                drawable = iconsTypedArray.getDrawable(request.position);
                if(drawable != null) {
                  // The drawable is cached before posting, so later requests for this position
                  // take the cache path.
                  owner.callback.putDrawable(request.position, drawable);
                  owner.handler.post(new DrawableDelivery(this, request, drawable));
                }

              } catch(Resources.NotFoundException e) {
                // icons that cannot be loaded are skipped
              }

            }
          }
        }
      }
    }
  }
}
