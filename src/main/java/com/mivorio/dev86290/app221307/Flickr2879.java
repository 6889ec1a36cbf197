/*
 * Shows an RSS photo feed as a four-column grid whose thumbnails load through one shared Volley
 * ImageLoader. The adapter may arrive before or after the grid's first layout. setAdapter stores
 * it and attaches it only once laidOut is true, and a one-shot layout listener attaches whatever
 * adapter is stored by then. Item clicks go to the base class, and opened items show in
 * RSSPhotoContentActivity with the photo flags added as extras.
 */
package com.mivorio.dev86290.app221307;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class Flickr2879 extends RSSActivityBase implements
    AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Fixed settings; the three flags reach the content activity through addMediaExtras.
	 */
	private final int columnCount = 4;
	private final boolean showWallpaper = true;
	private final boolean showDownload = true;
	private final boolean showText = true;
  private GridView gridView = null;
  /**
   * Turned true by the one-shot layout listener and reset at the start of onCreate.
   */
  boolean laidOut = false;
  private boolean initialized = true;
  private boolean rssLoaded = false;
  FeedAdapter adapter = null;
  /**
   * Selects the text entry layout in getEntryLayout when true.
   */
  private boolean textMode = false;
  private int lastPosition = 0;
  private int firstVisible = 0;
  int pendingPosition = 0;
  int savedPosition = 0;

  private ImageLoader imageLoader = null;

  @Override
  protected final ItemAction getContentType() {
    return ItemAction.SHOW_RSS_CONTENT;
  }

  @Override
  protected final FeedAdapter createAdapter(Cursor cursor) {
    // Created on first use and kept, so later adapters reuse the same request queue and the
    // BitmapCache singleton.
    if (imageLoader == null) {
      RequestQueue queue = Volley.newRequestQueue(this);
      imageLoader = new ImageLoader(queue, BitmapCache.getInstance());
    }
    PhotoFeedAdapter adapter = new PhotoFeedAdapter(this, cursor, getEntryLayout());
    // A static setter, so the loader is set for the adapter class as a whole, not just this
    // instance.
    PhotoFeedAdapter.setImageLoader(imageLoader);
    return adapter;
  }

  @Override
  protected final void addMediaExtras(Intent intent) {
  	if (intent != null) {
  		intent.putExtra("PHOTO_WALLPAPER", showWallpaper);
  		intent.putExtra("PHOTO_DOWNLOAD", showDownload);
  		intent.putExtra("PHOTO_TEXT", showText);
  	}
  }

  @Override
  protected final void setAdapter(FeedAdapter adapter) {
  	this.adapter = adapter;
   	String message = "setAdapter mbLayedOut: " + laidOut;
    // Before the first layout the adapter is only stored, and the layout listener attaches it
    // later.
    if ((gridView != null) && laidOut) {
      gridView.setAdapter(this.adapter);
    }
  }

  @Override
  protected final boolean hasFooter() {
    return true;
  }

  @Override
  protected final boolean isRssLoaded() {
    return rssLoaded;
  }

  @Override
  protected final String getFeedUrl() {
    return getString(R.string.Flickr2879_rss_feed_url);
  }

  @Override
  protected final int getEntryLayout() {
    return textMode ? R.layout.photo_feed_entry_text : R.layout.photo_feed_entry;
  }

  @Override
  protected final ListView getListView() {
    // The activity uses a grid, not a list, so no ListView is returned.
    return null;
  }

  @Override
  protected final String getFeedTypeName() {
    return "RSS Photo Feed";
  }

	@Override
	protected final void onPageStart() {
	}

	@Override
	protected final void onPageEnd() {
	}

	@Override
	protected final Class getContentActivityClass() {
		return RSSPhotoContentActivity.class;
	}
  
  @Override
  public void onCreate(Bundle bundle) {
    // The grid and its layout listener are set up before super.onCreate runs.
    setContentView(R.layout.photo_feed_grid);
    laidOut = false;
    gridView = (GridView)findViewById(R.id.gridview);
    String message = "mGridView: " + gridView;
    if (gridView != null) {
      gridView.setOnItemClickListener(this);
      gridView.setOnItemLongClickListener(this);
      gridView.setNumColumns(columnCount);

    	gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
    		@SuppressWarnings("deprecation")
				@SuppressLint("NewApi")
				@Override
    		public void onGlobalLayout() {
    			ViewTreeObserver observer = gridView.getViewTreeObserver();
    			if (observer == null) return;

    			// JELLY_BEAN renamed the removal method, so the older name is used below that
    			// level.
    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
    				observer.removeOnGlobalLayoutListener(this);
    		  } else {
    		  	observer.removeGlobalOnLayoutListener(this);
    		  }
    			// Set before attaching, so a later setAdapter call attaches directly instead of
    			// waiting.
    			laidOut = true;
    			if (adapter != null) {
    		  	gridView.setAdapter(adapter);
    			}
    		}
    	});
    }

    super.onCreate(bundle);
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getSupportMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    String message = "onListItemClick: " + position;
   	handleItemClick(position);
  }

  @Override
  public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
  	handleItemLongClick(position);
    // Returning true consumes the long press, so no regular click follows it.
    return true;
  }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

  @Override
  public void onSaveInstanceState(Bundle bundle) {
  	super.onSaveInstanceState(bundle);
  }
}
