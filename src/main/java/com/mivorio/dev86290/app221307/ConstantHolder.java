/*
 * Holds one shared NoInstance, created once when the class is initialised.
 */
package com.mivorio.dev86290.app221307;

final class ConstantHolder {

  public static final NoInstance instance = new NoInstance((byte) 0);

}
