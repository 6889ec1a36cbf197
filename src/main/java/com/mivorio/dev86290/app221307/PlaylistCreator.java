/*
 * Parcelable creator that rebuilds Playlist objects from a Parcel and allocates Playlist arrays.
 */
package com.mivorio.dev86290.app221307;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaylistCreator implements Parcelable.Creator {

    public final Object createFromParcel(Parcel in) {
        return new Playlist(in);
    }

    public final Object[] newArray(int size) {
        return new Playlist[size];
    }
}
