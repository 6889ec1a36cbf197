/*
 * Declares no methods; MediaPlayerWrapper keeps an optional reference of this type.
 */
package com.mivorio.dev86290.app221307;

public interface StateCallback {
}
