/*
 * Drives the podcast list's episode download menu against a local HTTP server and checks the cache
 * service's states, the broadcasts it sends, the row status text and the stored files. Each test
 * starts with the list open, the feed loaded and the cache service bound and finished loading. The
 * e3 handler blocks its server thread on the release latch, so tests can watch a download while it
 * is still in progress. The tear-down releases that latch before stopping the server.
 */
package com.mivorio.dev86290.app221307;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Episode downloads from the list's context menu. The feed and the enclosures come from a
 * LocalServer: e1 and e2 are whole, e3 stalls halfway until released, e4 is an HTML page and e5
 * is missing.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /**
     * Same size as the length="40000" each enclosure in the feed declares, so whole downloads
     * match the feed's metadata.
     */
    private static final byte[] AUDIO = new byte[40000];
    static {
        // Filled with a nonzero byte so the byte-for-byte comparison with a downloaded file checks
        // real content.
        Arrays.fill(AUDIO, (byte) 7);
    }
    /**
     * Prefix of the cache broadcasts' action names; the receiver strips it so the recorded entries
     * read like "STATUS_CHANGE QUEUED".
     */
    private static final String BROADCAST = "com.mivorio.dev86290.app221307.AudioCache.broadcast.";
    /**
     * Holds the e3 response after its first half; counted down by the cancel test and always by
     * tearDown.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Filled by the receiver on the main looper, so tests pump before reading it.
     */
    private final List<String> heard = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private ActivityController<Podcast3030> controller;
    private Podcast3030 activity;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer().serve("/feed.xml", "application/rss+xml", feed())
                .serve("/e1.mp3", "audio/mpeg", AUDIO).serve("/e2.mp3", "audio/mpeg", AUDIO)
                .serve("/e4.mp3", "text/html; charset=UTF-8", "<html>Sign in</html>")
                .handle("/e3.mp3", exchange -> {
                    exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
                    // Announces the full length although only half is sent at first, so the client
                    // keeps the connection open and the download stays in progress.
                    exchange.sendResponseHeaders(200, AUDIO.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(AUDIO, 0, AUDIO.length / 2);
                        out.flush();
                        // Blocks this server thread until the test releases it; an interrupt ends
                        // the response early and restores the thread's interrupt flag.
                        release.await();
                        out.write(AUDIO, AUDIO.length / 2, AUDIO.length - AUDIO.length / 2);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                });
        // Registered on the application so it keeps hearing broadcasts when the test recreates the
        // screen.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the status extra is recorded with "null" after the action,
                // as string concatenation renders it.
                heard.add(intent.getAction().replace(BROADCAST, "") + " " + intent.getStringExtra("com.mivorio.dev86290.app221307.extra.STATUS"));
            }
        }, filter("STATUS_CHANGE", "ERROR"), Context.RECEIVER_NOT_EXPORTED);
        open();
    }

    @After
    public void tearDown() {
        // Lets a stalled e3 handler finish before the server stops, so its thread is not left
        // waiting.
        release.countDown();
        server.stop();
    }

    /**
     * Five items whose enclosures e1 to e5 map to the server's paths, giving list rows 0 to 4.
     */
    private static String feed() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Podcast 3030</title>");
        for (int i = 1; i <= 5; i++) {
            xml.append("<item><title>Episode ").append(i).append("</title><description>About</description>")
                    .append("<enclosure url=\"http://podcast.example.com/e").append(i).append(".mp3\" length=\"40000\" type=\"audio/mpeg\"/></item>");
        }
        return xml.append("</channel></rss>").toString();
    }

    /**
     * The default category is added so broadcasts that carry CATEGORY_DEFAULT still match; intents
     * with no category match either way.
     */
    private static IntentFilter filter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(BROADCAST + action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    private void open() {
        controller = AppHost.start(Podcast3030.class);
        activity = controller.get();
        // Menu choices before this point could hit a null adapter or a cache service still loading
        // its saved states.
        assertTrue(AppHost.pumpUntil(() -> activity.getListAdapter() != null && activity.getListAdapter().getCount() == 5
                && activity.audioCacheService != null && !activity.audioCacheService.loading, 5000));
    }

    /** Chooses a context menu entry of a row as the screen receives it. */
    private void choose(int group, int row) {
        // The menu item's group is the group argument and its item id is the row, which is how the
        // screen receives it.
        activity.onContextItemSelected(new RoboMenu(activity).add(group, row, 0, ""));
    }

    private String uri(int row) {
        return activity.playlist.getItem(row).getUri();
    }

    private boolean reaches(int row, CacheState state) {
        // Polls for up to 5000 ms and returns false on timeout, so the caller's assertTrue fails
        // instead of hanging.
        return AppHost.pumpUntil(() -> activity.audioCacheService.getItem(uri(row)) == state, 5000);
    }

    private File file(int row) {
        // Path the cache gives for the episode; the file may not exist yet or any more.
        return new File(activity.audioCacheService.getString(uri(row)));
    }

    private String status(int row) {
        // Inflates a fresh row with no convert view, so the text reflects the current cache state,
        // not a recycled view.
        return ((TextView) activity.getListAdapter().getView(row, null, activity.getListView()).findViewById(R.id.status)).getText().toString();
    }

    @Test
    public void downloadGoesThroughQueuedAndDownloadingToDownloaded() throws Exception {
        // Group 12 on row 0 starts the e1 download, as the states that follow show.
        choose(12, 0);
        assertTrue(reaches(0, CacheState.DOWNLOADED));
        // Gives the last broadcasts time to arrive, because the list below must match exactly and
        // in order.
        AppHost.pump(100);
        assertEquals(Arrays.asList("STATUS_CHANGE QUEUED", "STATUS_CHANGE DOWNLOADING", "STATUS_CHANGE DOWNLOADED"), heard);
        assertEquals("Downloaded", status(0));
        // The downloaded file sits directly in the directory that getStoreId returns.
        assertEquals(activity.audioCacheService.getStoreId(), file(0).getParent());
        assertArrayEquals(AUDIO, Files.readAllBytes(file(0).toPath()));
    }

    @Test
    public void downloadAndPlayPlaysTheDownloadedFileWhenDone() {
        String path = activity.audioCacheService.getAlias(uri(1));
        // Registered before the choice so ShadowMediaPlayer can prepare the local file once the
        // download finishes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        choose(11, 1);
        assertTrue(AppHost.pumpUntil(() -> activity.audioService != null && activity.audioService.isPlaying()
                && activity.audioService.getCurrentIndex() == 1, 5000));
        assertTrue(new File(path).exists());
    }

    @Test
    public void cancelRecordsCancelledAndKeepsNoPartialFile() {
        choose(12, 2);
        // Waits until the first half of e3 is on disk, so the cancel below hits a running
        // download.
        assertTrue(AppHost.pumpUntil(() -> file(2).length() > 0 && activity.audioCacheService.getItem(uri(2)) == CacheState.DOWNLOADING, 5000));
        assertEquals("Downloading…", status(2));
        // Queues e1 behind the stalled e3 before cancelling, to check the queue moves on
        // afterwards.
        choose(12, 0);
        choose(13, 2);
        AppHost.pump(100);
        // Lets the server finish the response so the cancelled download's thread returns and
        // removes its partial file.
        release.countDown();
        assertTrue(AppHost.pumpUntil(() -> !file(2).exists(), 5000));
        AppHost.pump(300);
        assertEquals(CacheState.CANCELLED, activity.audioCacheService.getItem(uri(2)));
        assertEquals("", status(2));
        // The download queued behind the cancelled one still ends as downloaded.
        assertTrue(reaches(0, CacheState.DOWNLOADED));
    }

    @Test
    public void deleteRemovesTheFile() {
        choose(12, 0);
        assertTrue(reaches(0, CacheState.DOWNLOADED));
        choose(19, 0);
        assertTrue(reaches(0, CacheState.READY));
        assertFalse(file(0).exists());
        assertFalse(activity.audioCacheService.isFlagged(uri(0)));
        assertEquals(app.getString(R.string.downloaded_file_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals("", status(0));
    }

    @Test
    public void statesAreSavedAndLoadedAgain() {
        choose(12, 0);
        assertTrue(reaches(0, CacheState.DOWNLOADED));
        // Tears the screen down first so the cache service is unbound before it is destroyed.
        controller.pause().stop().destroy();
        // Unbound, the service is destroyed as Android does it; the screen opens on a new one.
        activity.audioCacheService.onDestroy();
        // The service writes its states to this file on destroy; it may finish off the main
        // thread, hence the wait.
        assertTrue(AppHost.pumpUntil(() -> app.getFileStreamPath("Podcast3030_cache.dat").exists(), 5000));
        AudioCacheService fresh = Robolectric.buildService(AudioCacheService.class).create().get();
        Intent bind = new Intent("com.mivorio.dev86290.app221307.AudioCache.action.START", null, app, AudioCacheService.class);
        // Makes the next bind of the start intent return the fresh service, so open() loads states
        // from the saved file.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, AudioCacheService.class), fresh.onBind(bind));
        open();
        assertTrue(AppHost.pumpUntil(() -> "Downloaded".equals(status(0)), 5000));
        assertTrue(fresh.isFlagged(uri(0)));
        assertTrue(file(0).exists());
    }

    @Test
    public void htmlOrMissingEnclosureEndsInErrorWithNoFile() {
        // Row 3's server answer is an HTML page and row 4 has no server path, so both downloads
        // must fail.
        choose(12, 3);
        choose(12, 4);
        assertTrue(reaches(3, CacheState.ERROR));
        assertTrue(reaches(4, CacheState.ERROR));
        AppHost.pump(100);
        // Exactly one ERROR broadcast per failed download.
        assertEquals(2, heard.stream().filter(h -> h.startsWith("ERROR")).count());
        assertFalse(file(3).exists());
        assertFalse(file(4).exists());
        assertEquals("", status(3));
        assertEquals("", status(4));
    }

    @Test
    public void withNoNetworkDownloadAndDeleteStartNothing() {
        choose(12, 0);
        assertTrue(reaches(0, CacheState.DOWNLOADED));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Drains services already recorded as started, so the check below sees only what the
        // failed calls might start.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        // Both calls return false and must not start the service while the active network is null.
        assertFalse(activity.audioCacheService.download(uri(1), false, false));
        assertFalse(activity.audioCacheService.delete(uri(0)));
        assertEquals(null, shadowOf(app).getNextStartedService());
        AppHost.pump(100);
        assertTrue(file(0).exists());
        // The refused download leaves row 1 in its initial NONE state.
        assertEquals(CacheState.NONE, activity.audioCacheService.getItem(uri(1)));
    }
}
