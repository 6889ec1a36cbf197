package com.mivorio.dev86290.app221307;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * Adds each item's photo, in R.id.image of the entry layout when it has one; the text entry
 * layout has none.
 */
public final class PhotoFeedAdapter extends FeedAdapter {
    /**
     * This is shared by every adapter and must be set before rows bind.
     */
    private static ImageLoader imageLoader;

    public PhotoFeedAdapter(Context context, Cursor cursor, int entryLayout) {
        super(context, cursor, entryLayout);
    }

    static void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        NetworkImageView image = (NetworkImageView) view.findViewById(R.id.image);
        // A layout without R.id.image, such as the text one, shows only the title.
        if (image != null) {
            // An item without a photo passes an empty url, which makes NetworkImageView clear the
            // image of a recycled row.
            image.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow("image")), imageLoader);
        }
    }
}
