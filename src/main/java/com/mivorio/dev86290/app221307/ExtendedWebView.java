/*
 * A WebView that reports whether its content can still scroll horizontally in a given direction,
 * using the view's own scroll offset, range and extent.
 */
package com.mivorio.dev86290.app221307;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ExtendedWebView extends WebView {
    public ExtendedWebView(Context context) {
        super(context);
    }

    public ExtendedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Negative direction checks scrolling left, otherwise scrolling right
    public final boolean hasHorizontalScrollIn(int direction) {
        int offset;

        offset = computeHorizontalScrollOffset();
        // Range is content width minus visible width; with range 500, offset 499 already counts as
        // the right edge, and a range of 0 means the content fits.
        int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        if (range == 0) return false;
        if (direction < 0) {
            return offset > 0;
        } else {
            return offset < range - 1;
        }
    }
}
