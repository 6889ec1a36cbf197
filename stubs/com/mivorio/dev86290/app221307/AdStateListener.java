// Stand-in for the outside ad networks' listener for ad state changes. No ad is ever shown, so it
// is never called.
package com.mivorio.dev86290.app221307;

public interface AdStateListener {
}
