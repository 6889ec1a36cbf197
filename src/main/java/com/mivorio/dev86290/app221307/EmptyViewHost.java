package com.mivorio.dev86290.app221307;

import android.view.View;

/**
 * A list whose empty view its wrapper sets.
 */
interface EmptyViewHost {

    /**
     * Sets the empty view on the list itself, without going through the wrapper.
     */
    void setEmptyViewDirect(View empty);
}
