package com.mivorio.dev86290.app221307;

/**
 * Status of the playlist manager, kept in its preferences and sent with its broadcasts. Despite
 * the name it holds the working and success states as well as the errors.
 */
public enum ErrorKind {

    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING

}
