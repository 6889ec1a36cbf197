package com.mivorio.dev86290.app221307;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads an RSS 2.0 feed and reads its items into a cursor, one row per item in feed order.
 * The result is null when the feed cannot be fetched or read; callers take it in onPostExecute.
 */
class FeedLoader extends AsyncTask<Void, Void, Cursor> {
    /**
     * The rows' columns: description is the item's HTML, image the url of its photo (media:content
     * or enclosure), empty when it has none.
     */
    static final String[] COLUMNS = {"_id", "title", "link", "description", "pubdate", "image"};

    private static final String MEDIA_NAMESPACE = "http://search.yahoo.com/mrss/";

    private final String feedUrl;

    FeedLoader(String feedUrl) {
        this.feedUrl = feedUrl;
    }

    @Override
    protected Cursor doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(feedUrl).openConnection();
            // The 15-second limits make a stalled server end the task with null instead of leaving
            // it waiting.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // A non-200 answer gives null, like a failed fetch.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                List<FeedItemHolder> items = readItems(in);
                MatrixCursor cursor = new MatrixCursor(COLUMNS, items.size());
                for (FeedItemHolder item : items) {
                    // position becomes _id, which CursorAdapter needs. It counts from 0 in feed
                    // order.
                    cursor.addRow(new Object[] {item.position, item.title, item.link, item.summary, item.date, item.imageUrl});
                }
                return cursor;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Network and parse errors both give null, so a feed that fails partway gives no rows
            // at all.
            return null;
        } catch (XmlPullParserException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads every item element; the channel's own title and link, outside any item, are skipped.
     * The first media:content or enclosure of an item gives its photo.
     */
    private List<FeedItemHolder> readItems(InputStream in) throws XmlPullParserException, IOException {
        // Android's pull parser is namespace-aware, which the namespace checks below rely on.
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        List<FeedItemHolder> items = new ArrayList<FeedItemHolder>();
        FeedItemHolder item = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("item".equals(name)) {
                    item = new FeedItemHolder(this, (byte) 0);
                    // The index among finished items, so the first item is 0.
                    item.position = items.size();
                } else if (item != null) {
                    // Elements of other namespaces, such as media:title, are not the item's own.
                    boolean own = parser.getNamespace().length() == 0;
                    if (own && "title".equals(name)) {
                        // nextText moves to the end tag. An element holding child elements throws
                        // here and fails the whole feed.
                        item.title = parser.nextText();
                    } else if (own && "link".equals(name)) {
                        item.link = parser.nextText().trim();
                    } else if (own && "description".equals(name)) {
                        item.summary = parser.nextText();
                    } else if (own && "pubDate".equals(name)) {
                        item.date = parser.nextText().trim();
                    } else if ((("content".equals(name) && MEDIA_NAMESPACE.equals(parser.getNamespace())) || "enclosure".equals(name))
                            && item.imageUrl.length() == 0) {
                        String url = parser.getAttributeValue(null, "url");
                        // Without a url attribute imageUrl stays empty, so a later match can still
                        // set it.
                        if (url != null) {
                            item.imageUrl = url;
                        }
                    }
                }
            } else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName()) && item != null) {
                items.add(item);
                item = null;
            }
        }
        // A feed with no items gives an empty list, and so a cursor with no rows rather than null.
        return items;
    }
}
