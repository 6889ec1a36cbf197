/*
 * Holds the views of one playlist row, so a recycled row is bound without repeated lookups.
 */
package com.mivorio.dev86290.app221307;

import android.widget.ImageView;
import android.widget.TextView;

final class RowHolder {
    TextView date;
    TextView description;
    ImageView playMarker;
    TextView status;
    TextView title;
}
