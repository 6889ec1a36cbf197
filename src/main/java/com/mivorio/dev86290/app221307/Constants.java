/*
 * Declares an empty final class with no fields or methods.
 */
package com.mivorio.dev86290.app221307;

public final class Constants {
}
