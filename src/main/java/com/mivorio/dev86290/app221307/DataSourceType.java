/*
 * Kinds of data source the wrapper records; NONE means unset.
 */
package com.mivorio.dev86290.app221307;

public enum DataSourceType {

    NONE,
    FILE_DESCRIPTOR,
    PATH_OR_URL,
    CONTENT_URI;

}
