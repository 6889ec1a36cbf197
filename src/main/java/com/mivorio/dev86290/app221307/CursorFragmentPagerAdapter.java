package com.mivorio.dev86290.app221307;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * One page per row of the cursor; the subclass makes each page's fragment from its row.
 */
public abstract class CursorFragmentPagerAdapter extends FragmentPagerAdapter {
    private final Context context;
    private final Cursor cursor;

    public CursorFragmentPagerAdapter(Context context, FragmentManager fm, Cursor cursor) {
        super(fm);
        this.context = context;
        this.cursor = cursor;
    }

    /**
     * Makes the fragment of the row the cursor is on.
     */
    public abstract Fragment createFragment(Context context, Cursor cursor);

    @Override
    public Fragment getItem(int position) {
        // Every page shares one cursor. createFragment must read its row now, because the next
        // getItem moves the cursor.
        cursor.moveToPosition(position);
        return createFragment(context, cursor);
    }

    @Override
    public int getCount() {
        // The rows are counted on each call, so the cursor must stay open while the adapter is in
        // use.
        return cursor.getCount();
    }
}
