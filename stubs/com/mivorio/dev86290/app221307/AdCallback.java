// Stand-in for the outside ad networks' callback for a shown or failed ad. No ad is ever shown, so
// it is never called.
package com.mivorio.dev86290.app221307;

public interface AdCallback {
}
