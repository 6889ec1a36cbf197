/*
 * Declares one callback, onComplete, that takes no arguments and returns nothing.
 */
package com.mivorio.dev86290.app221307;

public interface ActionCallback {
    public void onComplete();
}
