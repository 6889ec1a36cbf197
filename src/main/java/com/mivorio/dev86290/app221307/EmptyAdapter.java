/*
 * Subclass of AdapterBase that adds no members and inherits everything.
 */
package com.mivorio.dev86290.app221307;

public final class EmptyAdapter extends AdapterBase {

}
