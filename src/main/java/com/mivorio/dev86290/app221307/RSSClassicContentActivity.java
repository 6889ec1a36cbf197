/*
 * Loads the feed named by the FEED_URL extra in the background and, once its cursor arrives, gives
 * it to a pager adapter that builds one page per item, then turns to the wanted page. The page
 * comes from the intent, is replaced by the saved state when the screen is re-created, and is
 * saved again from the pager. A failed load leaves only the status text on screen. onDestroy
 * cancels a load that is still running and closes the cursor.
 */
package com.mivorio.dev86290.app221307;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Pages through the items of the feed FEED_URL, one RSSContentFragment each, starting at the
 * item POSITION.
 */
public class RSSClassicContentActivity extends SherlockFragmentActivity {
    /** Handed to every page; the classic pages have no options. */
    Bundle contentOptions = new Bundle();
    private ViewPager pager = null;
    private TextView status = null;
    private FeedLoader loader = null;
    private Cursor cursor = null;
    private int position = 0;

    /**
     * The HTML of the item's page: its description, under its photo when the description does not
     * show the photo itself.
     */
    static String getItemContent(Cursor cursor) {
        String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        String image = cursor.getString(cursor.getColumnIndexOrThrow("image"));
        // For example, an image "a.jpg" with the description "<p>Hi</p>" gives "<p><img
        // src="a.jpg" /></p><p>Hi</p>". A description that already contains "a.jpg" is returned
        // unchanged, and an empty image adds nothing.
        if (image.length() > 0 && !description.contains(image)) {
            return "<p><img src=\"" + image + "\" /></p>" + description;
        }
        return description;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.rss_content);
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            UiHelper.setupActionBar(actionbar, false);
            UiHelper.setActionBarBackground(actionbar, UiHelper.getThemeColor(this));
        }
        status = (TextView) findViewById(R.id.content_status);
        // A page whose content can scroll sideways, such as a zoomed photo, scrolls before the
        // pager turns the page.
        pager = new ViewPager(this) {
            @Override
            protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
                if (v instanceof ExtendedWebView) {
                    return ((ExtendedWebView) v).hasHorizontalScrollIn(-dx);
                }
                return super.canScroll(v, checkV, dx, x, y);
            }
        };
        // The pager is made in code, so it gets its id here; without an id the view has nothing to
        // save its state under.
        pager.setId(R.id.pager);
        ((ViewGroup) findViewById(R.id.pager_frame)).addView(pager);
        position = getIntent().getIntExtra("POSITION", 0);
        if (bundle != null) {
            // After re-creation, the saved page takes the place of the item the intent asked for.
            position = bundle.getInt("POSITION", position);
        }
        loader = new FeedLoader(getIntent().getStringExtra("FEED_URL")) {
            @Override
            protected void onPostExecute(Cursor result) {
                // Cleared first so that onDestroy does not cancel a task that has already
                // finished.
                loader = null;
                onItemsLoaded(result);
            }
        };
        loader.execute();
    }

    private void onItemsLoaded(Cursor result) {
        if (result == null) {
            status.setText(R.string.content_load_error);
            return;
        }
        cursor = result;
        status.setVisibility(View.GONE);
        pager.setAdapter(new RssContentPagerAdapter(this, this, getSupportFragmentManager(), cursor));
        // This must follow setAdapter, because before that the pager has no pages to move to.
        pager.setCurrentItem(position);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Until the items arrive the pager has no adapter, so the wanted position is kept instead
        // of the pager's page 0.
        bundle.putInt("POSITION", pager.getAdapter() != null ? pager.getCurrentItem() : position);
    }

    @Override
    protected void onDestroy() {
        if (loader != null) {
            loader.cancel(true);
        }
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }
}
