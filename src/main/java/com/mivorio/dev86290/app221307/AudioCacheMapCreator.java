/*
 * Parcelable creator that rebuilds AudioCacheMap objects from a Parcel and allocates typed arrays
 * of them.
 */
package com.mivorio.dev86290.app221307;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator {

  public final Object createFromParcel(Parcel in) {
    return new AudioCacheMap(in, (byte) 0);
  }

  public final Object[] newArray(int size) {
    return new AudioCacheMap[size];
  }
}
