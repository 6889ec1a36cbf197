package com.mivorio.dev86290.app221307;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * A screen of the items of an RSS feed. The subclass lays out the screen, makes the adapter for
 * each cursor the feed gives and shows it; this class loads the feed and acts on the items.
 */
public abstract class RSSActivityBase extends SherlockActivity {
    /**
     * Non-null only while a load runs; onPostExecute sets it back to null.
     */
    private FeedLoader loader = null;
    /**
     * The cursor the adapter reads. This class owns it and closes it when a new one replaces it,
     * or in onDestroy.
     */
    private Cursor cursor = null;
    private TextView footer = null;

    /** What a click on an item does. */
    protected abstract ItemAction getContentType();

    protected abstract FeedAdapter createAdapter(Cursor cursor);

    /** Adds the subclass's extras to the intent that opens the content activity. */
    protected abstract void addMediaExtras(Intent intent);

    /** Whether the layout has the status line R.id.feed_footer under the items. */
    protected abstract boolean hasFooter();

    /** True when the items are already there, so onCreate does not load the feed. */
    protected abstract boolean isRssLoaded();

    protected abstract String getFeedUrl();

    protected abstract int getEntryLayout();

    /** The list the items show in, or null when the subclass shows them itself. */
    protected abstract ListView getListView();

    /** The name of the feed, for the status line. */
    protected abstract String getFeedTypeName();

    /** Called when the screen becomes visible. */
    protected abstract void onPageStart();

    /** Called when the screen is no longer visible. */
    protected abstract void onPageEnd();

    protected abstract Class getContentActivityClass();

    /**
     * Shows the adapter in the list; subclasses without a list override it.
     */
    protected void setAdapter(FeedAdapter adapter) {
        ListView list = getListView();
        if (list != null) {
            list.setAdapter(adapter);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            UiHelper.setupActionBar(actionbar, false);
            UiHelper.setActionBarBackground(actionbar, UiHelper.getThemeColor(this));
        }
        // findViewById finds the footer only if the subclass set its layout before calling this
        // onCreate. Otherwise footer stays null and showStatus does nothing.
        if (hasFooter()) {
            footer = (TextView) findViewById(R.id.feed_footer);
        }
        if (!isRssLoaded()) {
            // When the items are already there, no loading status is shown and no load starts.
            loadFeed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        onPageStart();
    }

    @Override
    protected void onStop() {
        // Mirrors onStart: the page ends before the activity stops.
        onPageEnd();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // With cancel, onPostExecute never runs, so a late result is not given to a destroyed
        // screen.
        if (loader != null) {
            loader.cancel(true);
        }
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        UiHelper.addCommonMenuItems(getSupportMenuInflater(), menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            loadFeed();
            return true;
        }
        return UiHelper.handleCommonMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Loads the feed again; a load still running is dropped. The items shown stay until the new
     * ones arrive, and stay as they are when the feed cannot be loaded.
     */
    private void loadFeed() {
        // A cancelled loader never reaches onPostExecute, so an older result cannot overwrite a
        // newer one or clear the new loader.
        if (loader != null) {
            loader.cancel(true);
        }
        showStatus(getString(R.string.feed_loading));
        loader = new FeedLoader(getFeedUrl()) {
            @Override
            protected void onPostExecute(Cursor result) {
                // Cleared first, so onDestroy does not cancel a load that has already finished.
                loader = null;
                onFeedLoaded(result);
            }
        };
        loader.execute();
    }

    private void onFeedLoaded(Cursor result) {
        // On failure the old cursor and adapter stay, and the footer shows the error.
        if (result == null) {
            showStatus(getString(R.string.feed_load_error, getFeedTypeName()));
            return;
        }
        Cursor old = cursor;
        cursor = result;
        // The new adapter is in place before the old cursor closes, so the list never reads a
        // closed cursor.
        setAdapter(createAdapter(result));
        if (old != null) {
            old.close();
        }
        showStatus(null);
    }

    /** Shows the text in the footer, or hides the footer for null. */
    private void showStatus(String text) {
        if (footer != null) {
            footer.setText(text);
            // GONE, not INVISIBLE, so the hidden footer takes no space under the items.
            footer.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Acts on a click on the item at position as getContentType says: the content activity pages
     * through the feed from that item, or the item's link opens outside the app.
     */
    protected final void handleItemClick(int position) {
        // Precondition: a feed has loaded, because cursor is null until then.
        cursor.moveToPosition(position);
        // An action with no case in the map does nothing.
        switch (ContentActionSwitchMap.itemActionCases[getContentType().ordinal()]) {
            case 1:
                Intent intent = new Intent(this, getContentActivityClass());
                // The content activity loads this feed again and opens at POSITION, so the
                // positions of the two loads must match.
                intent.putExtra("FEED_URL", getFeedUrl());
                intent.putExtra("POSITION", position);
                addMediaExtras(intent);
                startActivity(intent);
                break;
            case 2:
                // The app has no browser of its own, so links meant for it open like case 3.
            case 3:
                openLink(cursor.getString(cursor.getColumnIndexOrThrow("link")));
                break;
        }
    }

    /**
     * A long press opens the item's link in the browser whatever getContentType says.
     */
    protected final void handleItemLongClick(int position) {
        cursor.moveToPosition(position);
        openLink(cursor.getString(cursor.getColumnIndexOrThrow("link")));
    }

    private void openLink(String link) {
        try {
            IntentLauncher.openUrl(this, link);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.no_browser, Toast.LENGTH_SHORT).show();
        }
    }
}
