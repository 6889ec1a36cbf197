/*
 * Tests the episode screen reached from the podcast list, with its own HttpServer standing in for
 * the feed and enclosure hosts through the JVM proxy properties. setUp loads a three-episode feed,
 * gives each stream a 125000 ms media entry and keeps the list's bound audio and cache services.
 * Tests tap a row, follow the intent the list starts and open the episode screen, then drive
 * playback, seeking and the download menu. A volatile latch lets a test make the next audio
 * response stall after its first 1024 bytes. Time is advanced on the main looper, which moves
 * playback and the screen's timed updates.
 */
package com.mivorio.dev86290.app221307;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The episode screen, opened from the list as a user does: the feed and the episode files come
 * from a local server (through the JVM proxy settings), the media from ShadowMediaPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class EpisodeTest {
    /**
     * 125000 ms matches the feed's itunes:duration of 2:05, that is 125 seconds.
     */
    private static final int LENGTH = 125000;
    private HttpServer server;
    /**
     * Written by the test thread and read by the server's handler thread, hence volatile.
     */
    private volatile CountDownLatch hold;
    private ActivityController<Podcast3030> list;
    private AudioService service;
    private AudioCacheService cache;
    private Podcast3030_Episode episode;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the proxy properties below use the port it got.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean audio = exchange.getRequestURI().getPath().endsWith(".mp3");
            // Audio bodies are 64 KiB, that is 65536 bytes, the length the feed's enclosures
            // declare.
            byte[] body = audio ? new byte[64 * 1024] : feed().getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", audio ? "audio/mpeg" : "application/rss+xml");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // Read once into a local, so the handler awaits the same latch it tested for null.
                CountDownLatch latch = hold;
                if (audio && latch != null) {
                    // Part of the file, then the rest once the test lets it go.
                    out.write(body, 0, 1024);
                    out.flush();
                    // Capped at 10 seconds so a test that never releases the latch does not block
                    // the server thread for good.
                    latch.await(10, TimeUnit.SECONDS);
                    out.write(body, 1024, body.length - 1024);
                } else {
                    out.write(body);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        server.start();
        // Routes plain HTTP requests for the example host to this local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        for (int i = 1; i <= 3; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri(i)), new MediaInfo(LENGTH, 0));
        }
        list = AppHost.start(Podcast3030.class);
        Podcast3030 activity = list.get();
        // Tests need the rows, a playlist in the audio service and a cache done loading before
        // tapping anything.
        assertTrue(AppHost.pumpUntil(() -> activity.getListAdapter() != null && activity.getListAdapter().getCount() == 3
                && activity.audioService != null && activity.audioService.getPlaylist() != null
                && activity.audioCacheService != null && !activity.audioCacheService.loading, 5000));
        service = activity.audioService;
        cache = activity.audioCacheService;
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static String feed() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"><channel>");
        for (int i = 1; i <= 3; i++) {
            xml.append("<item><title>Episode ").append(i).append("</title><description>&lt;p&gt;About &lt;b&gt;").append(i)
                    .append("&lt;/b&gt;&lt;/p&gt;</description><pubDate>Tue, 03 Jun 2025 09:00:00 GMT</pubDate><enclosure url=\"")
                    .append(uri(i)).append("\" length=\"65536\" type=\"audio/mpeg\"/><itunes:duration>2:05</itunes:duration></item>");
        }
        return xml.append("</channel></rss>").toString();
    }

    private static String uri(int i) {
        return "http://podcast.example.com/e" + i + ".mp3";
    }

    /** Taps the row as a user does and opens the screen the list asks for. */
    private void tapRow(int position) {
        shadowOf(list.get().getListView()).performItemClick(position);
        Intent opened = shadowOf(list.get()).getNextStartedActivity();
        // The list is paused and stopped before the episode screen opens, as when one screen
        // covers another.
        list.pause().stop();
        open(opened);
    }

    private void open(Intent intent) {
        episode = AppHost.start(Podcast3030_Episode.class, intent).get();
        // Both services must be bound before views are read; the extra pump lets the screen fill
        // its views.
        assertTrue(AppHost.pumpUntil(() -> episode.audioService != null && episode.cacheService != null, 5000));
        AppHost.pump(100);
    }

    private String text(int id) {
        return ((android.widget.TextView) episode.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        episode.findViewById(id).performClick();
        AppHost.pump(100);
    }

    private void option(int id) {
        episode.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(id)));
        AppHost.pump(100);
    }

    private static void elapse(long millis) {
        // Advances the main looper's clock, which drives ShadowMediaPlayer's position and the
        // screen's timed callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void drag(int position) {
        // Calls the listener directly with fromUser set to true, as a user's drag does.
        shadowOf(episode.seekBar).getOnSeekBarChangeListener().onProgressChanged(episode.seekBar, position, true);
    }

    private boolean playing(int index) {
        return AppHost.pumpUntil(() -> service.isPlaying() && service.getCurrentIndex() == index, 5000);
    }

    /** Which download item the menu offers: "download", "cancel", "delete" or "" for none. */
    private String offered() {
        AppHost.pump(50);
        // Checks download, then cancel, then delete, and returns the first visible one.
        return episode.downloadItem.isVisible() ? "download" : episode.cancelDownloadItem.isVisible() ? "cancel"
                : episode.deleteItem.isVisible() ? "delete" : "";
    }

    @Test
    public void tappingTheSecondRowShowsThatEpisodeAndItsSavedPosition() {
        // A saved 30000 ms position for Episode 2 should show on the seek bar and as "0:30".
        cache.putInt(uri(2), 30000);

        tapRow(1);

        assertEquals("Episode 2", text(R.id.title));
        assertTrue(text(R.id.date), text(R.id.date).contains("Jun") && text(R.id.date).contains("2025"));
        // The description's HTML tags are stripped, leaving the text "About 2".
        assertEquals("About 2", text(R.id.description).trim());
        assertEquals(LENGTH, episode.seekBar.getMax());
        assertEquals(30000, episode.seekBar.getProgress());
        assertEquals("0:30", text(R.id.time_current));
    }

    @Test
    public void playStartsThisEpisodeAndPauseMakesTheTimeBlink() {
        cache.putInt(uri(2), 30000);
        tapRow(1);

        click(R.id.play);
        assertTrue(playing(1));
        assertEquals(DataSource.toDataSource(uri(2)), shadowOf(service.player.player).getDataSource());
        elapse(2000);
        // 30000 ms saved plus 2000 ms played gives 32000, allowing 100 ms of drift.
        assertEquals(32000, episode.seekBar.getProgress(), 100);
        assertEquals("0:32", text(R.id.time_current));

        click(R.id.pause);
        assertTrue(service.isPaused());
        // While paused, the current time view toggles visibility every 500 ms and keeps its text.
        assertEquals(View.INVISIBLE, episode.currentTimeView.getVisibility());
        elapse(500);
        assertEquals(View.VISIBLE, episode.currentTimeView.getVisibility());
        elapse(500);
        assertEquals(View.INVISIBLE, episode.currentTimeView.getVisibility());
        assertEquals("0:32", text(R.id.time_current));
    }

    @Test
    public void draggingSavesThePositionAndSeeksWhenThisEpisodePlays() {
        tapRow(1);

        // Dragging while this episode is not playing only stores the position and updates the time
        // label.
        drag(20000);
        assertEquals(20000, cache.getInt(uri(2)));
        assertEquals("0:20", text(R.id.time_current));
        assertFalse(service.isPlaying());

        click(R.id.play);
        assertTrue(playing(1));
        // Playback starts from the 20000 ms position saved by the drag.
        assertEquals(20000, service.getPosition(), 100);
        // Dragging while this episode plays seeks the player and saves the new position too.
        drag(60000);
        AppHost.pump(50);
        assertEquals(60000, service.getPosition(), 100);
        assertEquals(60000, cache.getInt(uri(2)));
    }

    @Test
    public void theDownloadMenuFollowsTheCache() {
        tapRow(1);
        assertEquals("download", offered());

        option(R.id.download);
        assertTrue(AppHost.pumpUntil(() -> "delete".equals(offered()), 5000));
        File file = new File(cache.getString(uri(2)));
        assertTrue(file.exists());

        option(R.id.delete);
        assertTrue(AppHost.pumpUntil(() -> "download".equals(offered()), 5000));
        assertFalse(file.exists());
        assertEquals(episode.getString(R.string.downloaded_file_deleted), ShadowToast.getTextOfLatestToast());

        // Makes the next audio response stall after 1024 bytes, so the menu has time to offer
        // cancel.
        hold = new CountDownLatch(1);
        option(R.id.download);
        assertTrue(AppHost.pumpUntil(() -> "cancel".equals(offered()), 5000));
        option(R.id.cancel_download);
        // Released after cancelling, so the server's handler finishes and the cancelled download
        // can end.
        hold.countDown();
        assertTrue(AppHost.pumpUntil(() -> cache.getItem(uri(2)) == CacheState.CANCELLED, 5000));
        assertEquals("download", offered());
        assertFalse(cache.isFlagged(uri(2)));
    }

    @Test
    public void withDownloadAndPlayPlayFetchesTheEpisodeAndPlaysItsFile() {
        PreferenceManager.getDefaultSharedPreferences(list.get()).edit()
                .putString(PodcastPreferences.KEY_PLAYBACK_MODE, PlaybackMode.DOWNLOAD_AND_PLAY.name()).commit();
        // Media info for the local file path, so the player can prepare the downloaded copy.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache.getAlias(uri(2))), new MediaInfo(LENGTH, 0));
        tapRow(1);

        click(R.id.play);

        assertTrue(playing(1));
        assertTrue(cache.isFlagged(uri(2)));
        // The player's source is the downloaded file's path, not the stream URI.
        assertEquals(DataSource.toDataSource(cache.getString(uri(2))), shadowOf(service.player.player).getDataSource());
    }

    @Test
    public void openedWithNoPlaylistItShowsTheTrackTheServicePlays() {
        RoboMenuItem play = new RoboMenuItem(2);
        // Group 15 on row 2 starts Episode 3 playing, as the wait below confirms.
        play.setGroupId(15);
        list.get().onContextItemSelected(play);
        assertTrue(playing(2));
        list.pause().stop();

        // An intent with no extras, so the screen falls back to the track the service plays.
        open(new Intent(list.get(), Podcast3030_Episode.class));

        assertEquals("Episode 3", text(R.id.title));
        elapse(3000);
        // About 3000 ms after opening, the seek bar follows the playing track's position.
        assertEquals(3000, episode.seekBar.getProgress(), 100);
    }
}
