/*
 * The view is held softly so a pending load does not pin it. A drawable is applied only while the
 * view's Integer tag still equals the id given here.
 */
package com.mivorio.dev86290.app221307;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * Sets a loaded drawable on an ImageView whose tag still matches
 * the requested icon position.
 */
public final class ImageViewTarget implements DrawableTarget {
  private final SoftReference viewRef;
  private final int tagId;

  public ImageViewTarget(ImageView imageView, int alias) {
    viewRef = new SoftReference(imageView);
    tagId = alias;
  }

  @Override
  public final void onDrawable(Drawable drawable) {

    ImageView imageView = (ImageView) viewRef.get();
    if(imageView != null) {
      Object tag = imageView.getTag();

      if(tag != null && tag instanceof Integer) {
        Integer tagInt = (Integer) tag;
        // The Integer is unboxed, so the values are compared, not the references.
        if(tagInt == tagId) {
          // Clearing the tag makes the view accept only one delivery for this id.
          imageView.setTag(null);
          imageView.setImageDrawable(drawable);
        }
      }
    }
  }

}
