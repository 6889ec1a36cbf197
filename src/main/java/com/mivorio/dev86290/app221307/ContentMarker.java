/*
 * Declares an empty interface with no methods or constants.
 */
package com.mivorio.dev86290.app221307;

public interface ContentMarker {
}
