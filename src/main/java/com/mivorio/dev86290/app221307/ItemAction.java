/*
 * Enumerates three item actions; ContentActionSwitchMap indexes its case table by their ordinals.
 */
package com.mivorio.dev86290.app221307;

public enum ItemAction {
    SHOW_RSS_CONTENT,
    OPEN_LINK_IN_APP,
    OPEN_LINK_IN_BROWSER
}
