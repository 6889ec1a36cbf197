/*
 * Builds lookup tables that map enum ordinals to small case numbers from 1 to 3, filled once when
 * the class initializes.
 */
package com.mivorio.dev86290.app221307;

final class EnumSwitchMaps {
    // Ordinal maps used by switches over ErrorKind and RepeatMode
    static final int[] errorType = new int[ErrorKind.values().length];
    static final int[] repeatMode;

    static {
        // Each assignment is guarded, so a constant missing from the enum at run time only leaves
        // its slot at 0 instead of failing class initialization.
        try {
            errorType[ErrorKind.ERROR_SAVING.ordinal()] = 1;
        } catch (final NoSuchFieldError ignored) {
        }

        try {
            errorType[ErrorKind.ERROR_LOADING.ordinal()] = 2;
        } catch (final NoSuchFieldError ignored) {
        }

        try {
            errorType[ErrorKind.ERROR_EXPANDING.ordinal()] = 3;
        } catch (final NoSuchFieldError ignored) {
        }

        repeatMode = new int[RepeatMode.values().length];

        try {
            repeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (final NoSuchFieldError ignored) {
        }

        try {
            repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (final NoSuchFieldError ignored) {
        }

        try {
            repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (final NoSuchFieldError ignored) {
        }
    }
}
