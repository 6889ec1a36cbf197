/*
 * Class whose only constructors are private or package-private, so only code in this package can
 * create an instance.
 */
package com.mivorio.dev86290.app221307;

public final class NoInstance {

  private NoInstance() {
  }

  NoInstance(byte b) {
    this();
  }
}
