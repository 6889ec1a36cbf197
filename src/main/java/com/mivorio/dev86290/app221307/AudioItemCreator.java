/*
 * Parcelable creator that rebuilds AudioItem objects from a Parcel and allocates typed arrays of
 * them.
 */
package com.mivorio.dev86290.app221307;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator {

  public final Object createFromParcel(Parcel in) {
    return new AudioItem(in, (byte) 0);
  }

  public final Object[] newArray(int size) {
    return new AudioItem[size];
  }
}
