/*
 * Holds the state shared with IconLoaderRunnable: the request queue, a Handler for deliveries, the
 * IconCache, and weak references to the context and the icons TypedArray.
 */
package com.mivorio.dev86290.app221307;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader {
  final Handler handler;
  final ArrayList pendingRequests;
  final IconLoaderRunnable loaderRunnable;

  WeakReference contextRef = null;
  WeakReference iconsRef = null;

  private int iconsResId = 0;

  final IconCache callback;
  Thread loaderThread;

  IconLoader(IconCache cache, Context context) {
    // The Handler binds to the looper of the thread that builds the loader, so deliveries run on
    // that thread.
    handler = new Handler();
    // The thread is created here but not started.
    loaderThread = new Thread(loaderRunnable = new IconLoaderRunnable(this, (byte) 0));
    callback = cache;
    pendingRequests = new ArrayList();

    iconsResId = R.array.activity_icons;

    contextRef = new WeakReference(context);

    Resources resources = context.getResources();

    if(resources != null) {
      // The array is held weakly, so the worker may find it collected and reload it. With null
      // resources this reference stays null.
      iconsRef = new WeakReference(resources.obtainTypedArray(iconsResId));
    }

  }

  public final void recycleIcons() {
    if(iconsRef != null) {
      TypedArray iconsTypedArray = (TypedArray) iconsRef.get();
      if(iconsTypedArray != null) {
        iconsTypedArray.recycle();
      }
    }
  }

  /**
   * Recycles the old array before obtaining a new one from the given resources.
   */
  public final void reloadIcons(Resources resources) {
    recycleIcons();

    if(resources != null) {
      iconsRef = new WeakReference(resources.obtainTypedArray(iconsResId));
    }

  }

}
