// Stand-in for the outside ad mediation's base adapter, which custom ad adapters extend. It adds
// no behaviour of its own.
package com.mivorio.dev86290.app221307;

public class AdapterBase {
}
