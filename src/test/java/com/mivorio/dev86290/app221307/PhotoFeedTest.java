package com.mivorio.dev86290.app221307;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PhotoFeedTest {
    private LocalServer server;
    /**
     * Bytes of an all-black RGB PNG, which every photo path serves and which the saved file must
     * equal byte for byte.
     */
    private byte[] png;

    /**
     * Item i gets the title "Photo i", the link /photo/i, an HTML-escaped "<p>Text of photo i</p>"
     * description and the photo /pi.png. The minute of pubDate is "0" followed by i, so it stays
     * two digits only while count is at most 9.
     */
    private static String feed(int count) {
        StringBuilder s = new StringBuilder("<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>Photos</title><link>http://photos.example.com/</link>");
        for (int i = 1; i <= count; i++) {
            s.append("<item><title>Photo ").append(i).append("</title><link>http://photos.example.com/photo/").append(i)
                    .append("</link><description>&lt;p&gt;Text of photo ").append(i).append("&lt;/p&gt;</description><pubDate>Tue, 02 Jan 2024 10:0")
                    .append(i).append(":00 +0000</pubDate><media:content url=\"http://photos.example.com/p").append(i).append(".png\" type=\"image/png\"/>")
                    // The media namespace's own title and text are not the item's.
                    .append("<media:title>Media title</media:title><media:description>Media text</media:description></item>");
        }
        return s.append("</channel></rss>").toString();
    }

    @Before
    public void serve() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        png = out.toByteArray();
        // Three items, because openGrid waits for exactly three cells.
        server = new LocalServer().serve("/feed.rss", "application/rss+xml", feed(3));
        // Four photos, so the fourth item that the refresh test adds also has an image to load.
        for (int i = 1; i <= 4; i++) {
            server.serve("/p" + i + ".png", "image/png", png);
        }
    }

    @After
    public void stop() {
        // Stopping leaves the proxy properties in place, and the next test's LocalServer sets them
        // to its own port.
        server.stop();
    }

    private Flickr2879 openGrid() {
        Flickr2879 activity = AppHost.start(Flickr2879.class).get();
        // Waits up to 5000 ms for the adapter to be set and for three child views to be laid out,
        // not just for the data to arrive.
        assertTrue(AppHost.pumpUntil(() -> grid(activity).getAdapter() != null && grid(activity).getChildCount() == 3, 5000));
        return activity;
    }

    private static GridView grid(Flickr2879 activity) {
        return (GridView) activity.findViewById(R.id.gridview);
    }

    private static String footer(Flickr2879 activity) {
        TextView footer = (TextView) activity.findViewById(R.id.feed_footer);
        // Returns "" while the footer is hidden, so a contains check cannot pass on text that is
        // not shown.
        return footer.getVisibility() == View.VISIBLE ? footer.getText().toString() : "";
    }

    /** Opens the pages at the item the second cell's tap asks for. */
    private RSSPhotoContentActivity openSecondPhoto() {
        Flickr2879 grid = openGrid();
        // Taps the view at position 1 with id 1, which is the second photo.
        grid(grid).performItemClick(grid(grid).getChildAt(1), 1, 1);
        Intent intent = shadowOf(grid).getNextStartedActivity();
        assertEquals(RSSPhotoContentActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the very intent the grid started, so it gets whatever extras
        // the tap put in it.
        RSSPhotoContentActivity pages = Robolectric.buildActivity(RSSPhotoContentActivity.class, intent).setup().get();
        assertTrue(AppHost.pumpUntil(() -> page(pages, 1) != null && page(pages, 1).getView() != null, 5000));
        return pages;
    }

    private static RSSContentFragment page(RSSPhotoContentActivity pages, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:" plus the pager's view id, ":"
        // and the item id. Here position is used as that id.
        return (RSSContentFragment) pages.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    private static String text(RSSContentFragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private static ExtendedWebView web(RSSContentFragment page) {
        return (ExtendedWebView) page.getView().findViewById(R.id.page_content);
    }

    @Test
    public void gridShowsEachPhotoWithItsTitle() {
        // Photos that earlier tests loaded stay in the process's memory cache.
        BitmapCache.getInstance().evictAll();
        GridView grid = grid(openGrid());
        // Four columns, so all three photos sit in one row.
        assertEquals(4, grid.getNumColumns());
        for (int i = 0; i < 3; i++) {
            View cell = grid.getChildAt(i);
            assertEquals("Photo " + (i + 1), ((TextView) cell.findViewById(R.id.title)).getText().toString());
            NetworkImageView image = (NetworkImageView) cell.findViewById(R.id.image);
            assertEquals("http://photos.example.com/p" + (i + 1) + ".png", image.getImageURL());
            // Each cell's image must be fetched over HTTP. The cache cleared above keeps an
            // earlier test's bitmap from satisfying this wait.
            assertTrue(AppHost.pumpUntil(() -> image.getDrawable() != null, 5000));
        }
    }

    @Test
    public void refreshLoadsTheFeedAgainAndSurvivesTheServerDown() {
        Flickr2879 activity = openGrid();
        // The next load gets four items, so the grid should grow from 3 to 4 cells.
        server.serve("/feed.rss", "application/rss+xml", feed(4));
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertTrue(AppHost.pumpUntil(() -> grid(activity).getChildCount() == 4, 5000));
        server.stop();
        shadowOf(activity).clickMenuItem(R.id.refresh);
        // Waits longer here, 20000 ms, because the request now goes to a port that no longer
        // answers.
        assertTrue(AppHost.pumpUntil(() -> footer(activity).contains("RSS Photo Feed could not be loaded"), 20000));
        // The failed refresh shows the message yet keeps the four items from the load before it.
        assertEquals(4, grid(activity).getAdapter().getCount());
    }

    @Test
    public void tapOpensThePagesAtThatPhoto() {
        RSSPhotoContentActivity pages = openSecondPhoto();
        ViewPager pager = (ViewPager) pages.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        RSSContentFragment second = page(pages, 1);
        assertEquals("Photo 2", text(second, R.id.page_title));
        assertFalse(text(second, R.id.page_date).isEmpty());
        ShadowWebView.LoadDataWithBaseURL html = shadowOf(web(second)).getLastLoadDataWithBaseURL();
        // The page's HTML carries the item's photo, and relative links resolve against the item's
        // own link.
        assertTrue(html.data.contains("<img src=\"http://photos.example.com/p2.png\""));
        assertEquals("http://photos.example.com/photo/2", html.baseUrl);
        // Page 0 exists although it was not opened, because the pager keeps the neighbours of the
        // current page created.
        assertEquals("Photo 1", text(page(pages, 0), R.id.page_title));
        // Where a swipe to the left ends: the pager's own code, with the page the adapter made.
        pager.setCurrentItem(2);
        // Lets the new page settle before its title is read.
        AppHost.pump(100);
        assertEquals("Photo 3", text(page(pages, 2), R.id.page_title));
    }

    @Test
    public void tappedLinksLeaveThePageAndRedirectsStayIn() {
        RSSPhotoContentActivity pages = openSecondPhoto();
        ExtendedWebView web = web(page(pages, 1));
        ShadowWebView shadow = shadowOf(web);
        String link = "http://photos.example.com/photo/2";
        shadow.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
        // A tap on an anchor is taken over (true) and handed to an outside viewer as ACTION_VIEW.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, link));
        Intent view = shadowOf(pages).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getDataString());
        // No anchor under the finger, as with a redirect. That load stays in the web view and
        // becomes its last loaded URL.
        shadow.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://photos.example.com/next");
        assertEquals("http://photos.example.com/next", shadow.getLastLoadedUrl());
    }

    @Test
    public void pagesSayWhenTheFeedCannotBeLoaded() {
        // Stopped before the pages start, so their own load of the feed fails.
        server.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RSSPhotoContentActivity.class)
                .putExtra("FEED_URL", "http://photos.example.com/feed.rss");
        TextView status = (TextView) Robolectric.buildActivity(RSSPhotoContentActivity.class, intent).setup().get().findViewById(R.id.content_status);
        assertTrue(AppHost.pumpUntil(() -> status.getText().toString().equals("The items could not be loaded."), 20000));
    }

    /** Long-presses the second page's photo (or its text) and picks the menu entry. */
    private static void choose(RSSPhotoContentActivity pages, boolean onPhoto, String entry) {
        ExtendedWebView web = web(page(pages, 1));
        // A photo hit carries the photo's URL, and a text hit carries none.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(onPhoto ? WebView.HitTestResult.IMAGE_TYPE
                : WebView.HitTestResult.UNKNOWN_TYPE, onPhoto ? "http://photos.example.com/p2.png" : null));
        assertTrue(web.showContextMenu());
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        StringBuilder offered = new StringBuilder();
        // Each entry of the dialog's list is a MenuItem. The first title that matches is clicked
        // and the search ends.
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            String title = ((MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle().toString();
            if (title.equals(entry)) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
            offered.append(title).append(';');
        }
        // Lists the titles that were offered, each followed by ';', so a failure shows what the
        // menu held.
        fail(entry + " not offered: " + offered);
    }

    @Test
    public void photoOptionsSetWallpaperSaveAndShowText() throws Exception {
        RSSPhotoContentActivity pages = openSecondPhoto();
        choose(pages, true, "Set as wallpaper");
        assertTrue(AppHost.pumpUntil(() -> "Wallpaper set.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNotNull(shadowOf(WallpaperManager.getInstance(pages)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        choose(pages, true, "Save photo");
        // The saved file takes the last segment of the photo URL, p2.png, inside the public
        // Pictures directory.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "p2.png");
        assertTrue(AppHost.pumpUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Photo saved"), 5000));
        assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
        choose(pages, false, "Show text");
        // The item's description with its HTML tags stripped, not the media namespace's "Media
        // text".
        assertEquals("Text of photo 2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void longPressOpensThePhotoLinkInTheBrowser() {
        Flickr2879 activity = openGrid();
        GridView grid = grid(activity);
        // Calls the long-press listener directly on the third cell (position 2, id 2).
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(2), 2, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://photos.example.com/photo/3", intent.getDataString());
    }
}
