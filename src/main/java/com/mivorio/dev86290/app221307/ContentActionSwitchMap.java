/*
 * Fills at class load a table, indexed by ItemAction ordinal, that maps the three constants to
 * cases 1, 2 and 3.
 */
package com.mivorio.dev86290.app221307;

// Maps ItemAction ordinals to switch case indices
final class ContentActionSwitchMap {
    static final int[] itemActionCases;

    static {
        itemActionCases = new int[ItemAction.values().length];
        // A constant missing at runtime throws NoSuchFieldError, which is swallowed so its slot
        // stays 0.
        try {
            itemActionCases[ItemAction.SHOW_RSS_CONTENT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            itemActionCases[ItemAction.OPEN_LINK_IN_APP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            itemActionCases[ItemAction.OPEN_LINK_IN_BROWSER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
