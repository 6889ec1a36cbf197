/*
 * Tests the podcast list screen, Podcast3030, and the playlist classes behind it. Before each test
 * a LocalServer, reached through the JVM proxy settings, serves a three-episode RSS feed at
 * /feed.xml, and after each test it is stopped. Most tests start the activity, wait for its rows
 * and then read views the adapter builds. They cover the first load and its saved JSON file, a
 * second start from that file with the server down, refresh with its spinner (read through private
 * fields), the current-track marker and a feed that is not RSS. The last two tests drive
 * PlaylistExpander and Playlist directly, without the activity.
 */
package com.mivorio.dev86290.app221307;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.actionbarsherlock.view.MenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * The podcast list: its feed expanded from a local server (reached through the JVM proxy
 * settings, as the feed's host is not this machine), saved, loaded again and refreshed.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = new LocalServer();
        serve(feed(3));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void serve(String feed) {
        // feed(n) always begins with "<?xml" and so is served as RSS, while the HTML page in the
        // non-RSS test goes out as text/html.
        server.serve("/feed.xml", feed.startsWith("<?xml") ? "application/rss+xml" : "text/html", feed);
    }

    /** An RSS 2.0 feed of n episodes, the newest first, episode i published i hours ago. */
    private static String feed(int n) {
        // Locale.US keeps the day and month names English, as RSS dates need, whatever the JVM's
        // default locale.
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"><channel><title>Podcast 3030</title>");
        for (int i = 1; i <= n; i++) {
            // Item i is dated i hours before now, so the list can show "ago". The L suffix does
            // the multiplication in long arithmetic.
            xml.append("<item><title>Episode ").append(i).append("</title><description>About ").append(i)
                    .append("</description><pubDate>").append(rfc822.format(new Date(System.currentTimeMillis() - i * 3600000L)))
                    .append("</pubDate><enclosure url=\"http://podcast.example.com/e").append(i)
                    .append(".mp3\" length=\"1000\" type=\"audio/mpeg\"/><itunes:duration>1:0").append(i).append("</itunes:duration></item>");
        }
        return xml.append("</channel></rss>").toString();
    }

    private static boolean hasRows(Podcast3030 activity, int count) {
        return AppHost.pumpUntil(() -> activity.getListAdapter() != null && activity.getListAdapter().getCount() == count, 5000);
    }

    private static View row(Podcast3030 activity, int position) {
        // Builds a fresh row with no view to reuse, so it reflects the adapter's data at this
        // moment.
        return activity.getListAdapter().getView(position, null, activity.getListView());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Index of the first row whose play marker is visible, or -1 if no row shows one.
     */
    private static int markedRow(Podcast3030 activity) {
        ListAdapter adapter = activity.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (row(activity, i).findViewById(R.id.play_marker).getVisibility() == View.VISIBLE) {
                return i;
            }
        }
        return -1;
    }

    private static File savedPlaylist() {
        return RuntimeEnvironment.getApplication().getFileStreamPath("Podcast3030_playlist.json");
    }

    private static void refresh(Podcast3030 activity) {
        // onOptionsItemSelected takes the ActionBarSherlock MenuItem, so the plain RoboMenuItem is
        // wrapped. Nothing is pumped here, so callers can look at the state straight after the
        // call.
        MenuItem refresh = new MenuItemWrapper(new RoboMenuItem(R.id.refresh));
        activity.onOptionsItemSelected(refresh);
    }

    /** The refresh item shows its progress view, or waits to show it once the menu exists. */
    private static boolean spinnerShown(Podcast3030 activity) throws Exception {
        Field item = Podcast3030.class.getDeclaredField("refreshMenuItem");
        Field pending = Podcast3030.class.getDeclaredField("refreshInProgress");
        item.setAccessible(true);
        pending.setAccessible(true);
        MenuItem menuItem = (MenuItem) item.get(activity);
        // True while the item shows its action view, or while the refresh flag is set before the
        // menu exists.
        return (menuItem != null && menuItem.getActionView() != null) || pending.getBoolean(activity);
    }

    @Test
    public void firstStartShowsTheFeedsEpisodesAndSavesThem() {
        Podcast3030 activity = AppHost.start(Podcast3030.class).get();

        assertTrue(hasRows(activity, 3));
        View first = row(activity, 0);
        assertEquals("Episode 1", text(first, R.id.title));
        // The row puts the duration before the description.
        assertEquals("1:01 - About 1", text(first, R.id.description));
        // The date text is the failure message, so a failed check shows what was there.
        assertTrue(text(first, R.id.date), text(first, R.id.date).contains("ago"));
        assertTrue(AppHost.pumpUntil(() -> savedPlaylist().exists(), 5000));
    }

    @Test
    public void secondStartWithinADayLoadsTheSavedPlaylist() {
        ActivityController<Podcast3030> first = AppHost.start(Podcast3030.class);
        assertTrue(hasRows(first.get(), 3));
        assertTrue(AppHost.pumpUntil(() -> savedPlaylist().exists(), 5000));
        // The first activity is torn down and the server stopped, so the second start can only get
        // its rows from the saved file.
        first.pause().stop().destroy();
        server.stop();

        Podcast3030 activity = AppHost.start(Podcast3030.class).get();

        assertTrue(hasRows(activity, 3));
        assertEquals("Episode 3", text(row(activity, 2), R.id.title));
    }

    @Test
    public void refreshTakesTheNewEpisodeAndKeepsTheRowsWhenTheServerIsDown() throws Exception {
        Podcast3030 activity = AppHost.start(Podcast3030.class).get();
        assertTrue(hasRows(activity, 3));
        // Lets the first load finish before the refresh, so the spinner seen next belongs to the
        // refresh.
        AppHost.pump(200);
        serve(feed(4));

        refresh(activity);
        // Checked before any pumping: the spinner goes up at once.
        assertTrue(spinnerShown(activity));
        assertTrue(hasRows(activity, 4));
        assertFalse(spinnerShown(activity));

        server.stop();
        refresh(activity);
        // With the server down the load ends in failure. The test waits for it to finish, then
        // checks that the spinner is gone and the four rows remain.
        assertTrue(AppHost.pumpUntil(() -> !Podcast3030_PlaylistManager.isLoading(activity), 10000));
        AppHost.pump(200);
        assertFalse(spinnerShown(activity));
        assertEquals(4, activity.getListAdapter().getCount());
    }

    @Test
    public void nextAndPreviousMoveTheCurrentTrackMarker() {
        Podcast3030 activity = AppHost.start(Podcast3030.class).get();
        assertTrue(hasRows(activity, 3));
        // The marker starts on the first row before anything plays.
        assertEquals(0, markedRow(activity));

        activity.findViewById(R.id.next).performClick();
        AppHost.pump(100);
        assertEquals(1, markedRow(activity));
        activity.findViewById(R.id.prev).performClick();
        AppHost.pump(100);
        assertEquals(0, markedRow(activity));
    }

    @Test
    public void aFeedThatIsNotRssGivesNoPlaylistAndNextToastsThat() {
        serve("<html><body>Not found</body></html>");
        Podcast3030 activity = AppHost.start(Podcast3030.class).get();
        // The result is not asserted. The wait ends once the server has seen the request and
        // loading is over, or after 5000 ms.
        AppHost.pumpUntil(() -> server.requests.containsKey("/feed.xml") && !Podcast3030_PlaylistManager.isLoading(activity), 5000);
        AppHost.pump(200);

        // With no playlist the adapter may be absent, and that counts as zero rows.
        assertEquals(0, activity.getListAdapter() == null ? 0 : activity.getListAdapter().getCount());
        activity.findViewById(R.id.next).performClick();
        assertEquals(activity.getString(R.string.error_no_playlist), ShadowToast.getTextOfLatestToast());
        assertFalse(savedPlaylist().exists());
    }

    @Test
    public void anItemWithoutEnclosureIsLeftOutAndMediaFieldsAreNotTheItems() {
        // Drops episode 1's enclosure and adds media:title and media:description after each item
        // description.
        serve(feed(2).replace("<enclosure url=\"http://podcast.example.com/e1.mp3\" length=\"1000\" type=\"audio/mpeg\"/>", "")
                .replace("<rss ", "<rss xmlns:media=\"http://search.yahoo.com/mrss/\" ")
                .replace("</description>", "</description><media:title>Media</media:title><media:description>Media</media:description>"));
        Playlist playlist = new PlaylistExpander("id", "title")
                .with(new String[] {"http://podcast.example.com/feed.xml"}, new String[] {"feed"}, new String[] {""}, new String[] {"RSS"})
                .expand();

        // Only episode 2 is kept, and its title and description come from the item, not the media
        // fields.
        assertEquals(1, playlist.size());
        assertEquals("http://podcast.example.com/e2.mp3", playlist.getItem(0).getUri());
        assertEquals("Episode 2", playlist.getItem(0).getTitle());
        assertEquals("About 2", playlist.getItem(0).getDescription());
        // "1:02" gives 62 seconds.
        assertEquals(62, playlist.getItem(0).getDuration());
    }

    @Test
    public void nextAndPreviousFollowTheRepeatMode() {
        AudioItem track = new AudioItemBuilder().build();
        Playlist playlist = new Playlist("id", "title", "", null, "", Arrays.asList(track, track, track));
        playlist.setCurrentIndex(2);

        // At the last index, with the repeat mode a new playlist starts with, an automatic advance
        // returns -1 and leaves the index at 2.
        assertEquals(-1, playlist.next(AdvanceMode.AUTOMATIC));
        assertEquals(2, playlist.getCurrentIndex());
        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        assertEquals(2, playlist.next(AdvanceMode.AUTOMATIC));
        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        // With ALL_TRACKS a manual next wraps from 2 to 0, and previous wraps back from 0 to 2.
        assertEquals(0, playlist.next(AdvanceMode.MANUAL));
        assertEquals(2, playlist.previous());
        playlist.setRepeatMode(RepeatMode.OFF);
        playlist.setCurrentIndex(0);
        // With OFF, previous at index 0 returns -1 and the index stays 0.
        assertEquals(-1, playlist.previous());
        assertEquals(0, playlist.getCurrentIndex());
    }
}
