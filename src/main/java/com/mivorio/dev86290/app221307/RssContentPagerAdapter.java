/*
 * Builds one RSSContentFragment per cursor row for a fragment pager, reading the title, link and
 * pubdate columns and taking the item content from RSSClassicContentActivity.getItemContent. It
 * also passes along the host activity's contentOptions.
 */
package com.mivorio.dev86290.app221307;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.Date;

public final class RssContentPagerAdapter extends CursorFragmentPagerAdapter {
    final RSSClassicContentActivity hostActivity;

    public RssContentPagerAdapter(RSSClassicContentActivity activity, Context context, FragmentManager fm, Cursor currentCursor) {
        super(context, fm, currentCursor);
        this.hostActivity = activity;
    }

    @Override
    public final Fragment createFragment(Context context, Cursor cur) {
        // getColumnIndexOrThrow throws if a named column is missing.
        String title = cur.getString(cur.getColumnIndexOrThrow("title"));
        String url = cur.getString(cur.getColumnIndexOrThrow("link"));
        String content = RSSClassicContentActivity.getItemContent(cur);
        String dateStr = cur.getString(cur.getColumnIndexOrThrow("pubdate"));

        // Stays empty when pubdate is null, empty or DateParser.parse returns null.
        String formattedDate = "";
        if (dateStr != null && !dateStr.equals("")) {
            Date date = DateParser.parse(dateStr);
            Date current = new Date();

            if (date != null) {
                // Formatted relative to the moment this fragment is created.
                formattedDate = DateParser.formatRelative(context, date, current);
            }
        }

        return RSSContentFragment.newInstance(title, url, content, formattedDate, this.hostActivity.contentOptions);
    }
}
