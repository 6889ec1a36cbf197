package com.mivorio.dev86290.app221307;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

/**
 * Playback from the list screen with its services bound: the feed comes from a local server
 * (through the JVM proxy settings) and the media from Robolectric's ShadowMediaPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private static final int LENGTH = 691000;
    private static final String RADIO = "http://radio.example.com:8000/";
    private LocalServer server;
    private Podcast3030 activity;
    private AudioService service;

    @Before
    public void setUp() throws Exception {
        // The stream sends 16 bytes of audio, then a metadata block of one 16-byte unit.
        server = new LocalServer().serve("/feed.xml", "application/rss+xml", feed())
                .serve("/", "audio/mpeg", "................\u0001StreamTitle='X';".getBytes("UTF-8"), "icy-metaint", "16");
        status("1,1,4,100,3,128,Artist - Song");
        for (int i = 1; i <= 3; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri(i)), new MediaInfo(LENGTH, 0));
        }
        activity = AppHost.start(Podcast3030.class).get();
        assertTrue(AppHost.pumpUntil(() -> activity.getListAdapter() != null && activity.getListAdapter().getCount() == 3
                && activity.audioService != null && activity.audioService.getPlaylist() != null, 5000));
        service = activity.audioService;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The SHOUTcast status line: listeners, on the air (1) or not, peak, max, unique, bit rate, title. */
    private void status(String line) {
        server.serve("/7.html", "text/html", "<html><body>" + line + "</body></html>");
    }

    private static String feed() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"><channel>");
        for (int i = 1; i <= 3; i++) {
            xml.append("<item><title>Episode ").append(i).append("</title><enclosure url=\"").append(uri(i))
                    .append("\" length=\"1000\" type=\"audio/mpeg\"/><itunes:duration>11:31</itunes:duration></item>");
        }
        return xml.append("</channel></rss>").toString();
    }

    private static String uri(int i) {
        return "http://podcast.example.com/e" + i + ".mp3";
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        AppHost.pump(100);
    }

    private void context(int group, int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        activity.onContextItemSelected(item);
        AppHost.pump(100);
    }

    private void option(int id) {
        activity.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(id)));
        AppHost.pump(100);
    }

    private boolean playing(int index) {
        return AppHost.pumpUntil(() -> service.isPlaying() && service.getCurrentIndex() == index, 5000);
    }

    private static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        AppHost.pump(50);
    }

    /** Positions read from the fake clock may lag a few milliseconds behind. */
    private static boolean near(int expected, int actual) {
        return actual >= expected && actual < expected + 1000;
    }

    private View row(int position) {
        return activity.getListAdapter().getView(position, null, activity.getListView());
    }

    private int marker(int position) {
        return shadowOf(((ImageView) row(position).findViewById(R.id.play_marker)).getDrawable()).getCreatedFromResId();
    }

    private DataSource source() {
        return shadowOf(service.player.player).getDataSource();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Notification notification() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private boolean broadcast(String action) {
        for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            if (("com.mivorio.dev86290.app221307.broadcast." + action).equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void playPlaysTheEpisodeFromItsUrlOrItsDownloadedFile() throws IOException {
        click(R.id.play);

        assertTrue(playing(0));
        assertEquals(DataSource.toDataSource(uri(1)), source());
        assertTrue(broadcast("STATE_CHANGED") && broadcast("TRACK_CHANGED"));
        assertEquals(R.drawable.indicator_playing, marker(0));
        assertEquals("Episode 1", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        File file = new File(activity.getFilesDir(), "e2.mp3");
        new FileOutputStream(file).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new MediaInfo(LENGTH, 0));
        activity.audioCacheService.putString(uri(2), file.getPath());
        activity.audioCacheService.putBoolean(uri(2), true);
        context(15, 1);

        assertTrue(playing(1));
        assertEquals(DataSource.toDataSource(file.getPath()), source());
    }

    @Test
    public void pauseAndStopSaveThePositionAndALaterPlayResumesThere() {
        click(R.id.play);
        assertTrue(playing(0));
        play(83000);

        click(R.id.pause);
        assertTrue(service.isPaused());
        assertTrue(near(83000, activity.audioCacheService.getInt(uri(1))));
        assertEquals("Paused at 1:23 (12%)", ((TextView) row(0).findViewById(R.id.status)).getText().toString());
        assertEquals(R.drawable.indicator_paused, marker(0));

        option(R.id.stop);
        assertEquals(0, service.getStatus());
        assertEquals(R.drawable.indicator_current_track, marker(0));
        context(14, 0);
        assertTrue(playing(0));
        assertTrue(near(83000, service.getPosition()));
    }

    @Test
    public void nextPreviousAndTheRepeatModeDecideWhatPlays() {
        click(R.id.play);
        click(R.id.next);
        assertTrue(playing(1));
        assertEquals(DataSource.toDataSource(uri(2)), source());
        click(R.id.prev);
        assertTrue(playing(0));

        option(R.id.repeat_mode_single);
        play(LENGTH);
        assertTrue(playing(0));
        assertTrue(near(0, service.getPosition()));

        click(R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ALL_TRACKS, activity.playlist.getRepeatMode());
        context(15, 2);
        assertTrue(playing(2));
        play(LENGTH);
        assertTrue(playing(0));

        option(R.id.repeat_mode_off);
        context(15, 2);
        assertTrue(playing(2));
        play(LENGTH);
        assertEquals(0, service.getStatus());
    }

    @Test
    public void rewindSeeksThePlayingEpisodeAndClearsAnothersPosition() {
        click(R.id.play);
        assertTrue(playing(0));
        play(60000);
        activity.audioCacheService.putInt(uri(2), 30000);

        context(18, 0);
        context(18, 1);

        assertTrue(near(0, service.getPosition()));
        assertEquals(0, activity.audioCacheService.getInt(uri(2)));
    }

    @Test
    public void goToCurrentTrackOpensThePlayingEpisode() {
        click(R.id.play);
        click(R.id.next);
        assertTrue(playing(1));

        option(R.id.goto_current_track);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Podcast3030_Episode.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("TRACK_INDEX", -1));

        service.setPlaylist(new Playlist("other", "", "", null, "", Arrays.asList(new AudioItemBuilder().build())));
        option(R.id.goto_current_track);
        assertEquals(activity.getString(R.string.no_current_track_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStreamLoadedAfterAnotherDoesNotTakeItsPosition() throws IOException {
        MediaPlayerWrapper player = new MediaPlayerWrapper();
        player.setDataSource(uri(1));
        player.player.prepare();
        shadowOf(Looper.getMainLooper()).idle();
        player.seekTo(83000);

        player.reset();
        player.setDataSource(uri(2));

        assertEquals(0, player.getCurrentPosition());
    }

    @Test
    public void anItemThePlayerCannotOpenShowsTheErrorAsTheTitle() {
        ShadowMediaPlayer.addException(DataSource.toDataSource(uri(3)), new IOException("unsupported"));

        context(15, 2);

        assertTrue(broadcast("ERROR"));
        assertEquals(activity.getString(R.string.error_accessing_audio_file), text(R.id.track_title));
        assertEquals(0, service.getStatus());
    }

    @Test
    public void aLiveStreamIsCheckedAndItsNowPlayingTextPolled() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RADIO), new MediaInfo(Integer.MAX_VALUE, 0));
        AudioItemBuilder radio = new AudioItemBuilder();
        radio.title = "Radio 3030";
        radio.uri = RADIO;
        radio.sourceType = SourceType.SHOUTCAST;
        activity.playlist = new Playlist(Podcast3030.class.getName(), "", "", null, "", Arrays.asList(radio.build()));
        Podcast3030.attachListAdapter(activity, activity.getListView());

        click(R.id.play);
        assertTrue(AppHost.pumpUntil(() -> service.isPlaying() && "Artist - Song".equals(service.getCurrentItem().getUri()), 5000));
        assertTrue(broadcast("NOW_PLAYING_TEXT_CHANGED"));
        assertEquals("Artist - Song", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A status without a title: the title is read from inside the stream.
        status("1,1,4,100,3,128,");
        play(Math.max(AudioService.streamInfoDelayWifi, AudioService.streamInfoDelayMobile));
        assertTrue(AppHost.pumpUntil(() -> "X".equals(service.getCurrentItem().getUri()), 5000));

        status("0,0,4,100,3,128,");
        click(R.id.stop);
        click(R.id.play);
        assertTrue(AppHost.pumpUntil(() -> text(R.id.track_title).equals(activity.getString(R.string.shoutcast_stream_offline)), 5000));
        assertEquals(0, service.getStatus());
    }
}
