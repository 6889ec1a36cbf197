// Stand-in for the outside ad networks' impression tracker. Only its type is used; no ads are
// requested.
package com.mivorio.dev86290.app221307;

public final class AdTracker {
}
