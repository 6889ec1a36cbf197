/*
 * Binds each row of a cursor of feed items to a list row by inflating the layout given at
 * construction and setting its title view from the cursor's title column; subclasses call this
 * binding first and then add their own views.
 */
package com.mivorio.dev86290.app221307;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Shows each feed item of the cursor in the entry layout, its title in R.id.title.
 */
public class FeedAdapter extends CursorAdapter {
    private final int entryLayout;

    public FeedAdapter(Context context, Cursor cursor, int entryLayout) {
        // Flags 0 register no content observer and turn off auto-requery, so a refresh needs a new
        // cursor swapped in.
        super(context, cursor, 0);
        this.entryLayout = entryLayout;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(entryLayout, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView title = (TextView) view.findViewById(R.id.title);
        // A cursor without a title column throws IllegalArgumentException here.
        title.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
    }
}
