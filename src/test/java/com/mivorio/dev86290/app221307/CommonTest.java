/*
 * Exercises the list screen's preferences, share actions and the ringtone service against a
 * two-episode feed from a local server. setUp registers the MIME type of .mp3 files and gives both
 * enclosure URLs a 60000 ms media entry in ShadowMediaPlayer, so playback can start. Helpers start
 * the list and wait for its two rows and bound audio service, and they send options or context
 * menu items followed by a short pump. The ringtone tests start SetRingtoneService the same way
 * the list does and poll the application's broadcasts for its answer.
 */
package com.mivorio.dev86290.app221307;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.ListPreference;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;

/**
 * Preferences, share and ringtones from the list screen, whose feed and episodes a local server
 * serves through the JVM proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {
    /**
     * Exactly 17 bytes, matching the length="17" each enclosure in the feed declares.
     */
    private static final byte[] AUDIO = "ID3 episode audio".getBytes();
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer().serve("/feed.xml", "application/rss+xml", feed()).serve("/e1.mp3", "audio/mpeg", AUDIO);
        app = RuntimeEnvironment.getApplication();
        // What every device knows: the MIME type of an .mp3 file.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp3", "audio/mpeg");
        // Media info keyed by the stream URIs lets ShadowMediaPlayer prepare and play either
        // episode.
        for (int i = 1; i <= 2; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri(i)), new MediaInfo(60000, 0));
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String feed() {
        // Each item gets a distinct publication date, so share texts show which episode's date was
        // used.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel>");
        for (int i = 1; i <= 2; i++) {
            xml.append("<item><title>Episode ").append(i).append("</title><pubDate>").append(i == 1 ? "Sun, 01" : "Mon, 02")
                    .append(" Jun 2025 12:00:00 +0000</pubDate><enclosure url=\"").append(uri(i))
                    .append("\" length=\"17\" type=\"audio/mpeg\"/></item>");
        }
        return xml.append("</channel></rss>").toString();
    }

    private static String uri(int i) {
        return "http://podcast.example.com/e" + i + ".mp3";
    }

    private static ActivityController<Podcast3030> startList() {
        ActivityController<Podcast3030> controller = AppHost.start(Podcast3030.class);
        Podcast3030 activity = controller.get();
        // The share tests need both the rows and the bound audio service before any menu choice.
        assertTrue(AppHost.pumpUntil(() -> activity.getListAdapter() != null && activity.getListAdapter().getCount() == 2
                && activity.audioService != null, 5000));
        return controller;
    }

    private static void option(Podcast3030 activity, int id) {
        // Wrapped so the plain Robolectric item can go to the screen's options handler; pump(100)
        // then lets its work run.
        activity.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(id)));
        AppHost.pump(100);
    }

    private static void context(Podcast3030 activity, int group, int position) {
        // The item id is the row position and the group is set apart, as the screen reads a
        // context menu choice.
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        activity.onContextItemSelected(item);
        AppHost.pump(100);
    }

    private static String sharedText(Podcast3030 activity) {
        // Takes the next started activity off the shadow's queue, so each call reads one share
        // intent.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        return sent.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void downloadAndPlayChosenInPreferencesIsTheModeWhenTheListStartsAgain() {
        ActivityController<Podcast3030> list = startList();
        option(list.get(), R.id.preferences);
        Intent opened = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(PodcastPreferences.class.getName(), opened.getComponent().getClassName());

        PodcastPreferences preferences = Robolectric.buildActivity(PodcastPreferences.class, opened).setup().get();
        ListPreference mode = (ListPreference) preferences.findPreference("playback_mode");
        // STREAM is the stored value before the user changes anything.
        assertEquals("STREAM", mode.getValue());
        // A click on the first row of the preference list opens the playback mode's choice dialog.
        preferences.getListView().performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The second entry is chosen; the test expects it to select download-and-play.
        shadowOf(dialog).clickOnItem(1);
        // The preference posts this dismiss to the dialog's window, which the host never attaches.
        dialog.dismiss();
        AppHost.pump(50);
        // Restarting the screen makes it read the preference again; playerType is then read by
        // reflection.
        list.pause().stop().restart();

        assertEquals(PlaybackMode.DOWNLOAD_AND_PLAY, ReflectionHelpers.getField(list.get(), "playerType"));
    }

    @Test
    public void contextShareSendsTheEpisodeWithItsDateAndUri() {
        Podcast3030 activity = startList().get();

        // Group 4 on row 1 shares that row's episode, including its feed date.
        context(activity, 4, 1);

        assertEquals("Listening to Episode 2 (Jun 2, 2025) " + uri(2), sharedText(activity));
    }

    @Test
    public void optionsShareSendsTheCurrentEpisodeOrWhatTheServicePlays() {
        Podcast3030 activity = startList().get();
        option(activity, R.id.share);
        assertEquals("Listening to Episode 1 (Jun 1, 2025) " + uri(1), sharedText(activity));

        // Group 14 on row 1 starts playback of Episode 2, as the wait below confirms.
        context(activity, 14, 1);
        assertTrue(AppHost.pumpUntil(() -> activity.audioService.isPlaying(), 5000));
        option(activity, R.id.share);
        // While the service plays, the share text names the playing track and carries no date.
        assertEquals("Listening to Episode 2 " + uri(2), sharedText(activity));

        // After stop, sharing falls back to the list's episode, this time with its date.
        option(activity, R.id.stop);
        option(activity, R.id.share);
        assertEquals("Listening to Episode 2 (Jun 2, 2025) " + uri(2), sharedText(activity));
    }

    @Test
    public void optionsShareWithNoPlaylistSendsTheAppTitle() {
        // With the server stopped before the screen starts, the feed fails and no playlist exists.
        server.stop();
        Podcast3030 activity = AppHost.start(Podcast3030.class).get();

        option(activity, R.id.share);

        assertEquals("Listening to Podcast", sharedText(activity));
    }

    /** Starts the service from the list screen with the extras its setAsRingtone gives. */
    private String setSound(Podcast3030 activity, AudioItem item, int type) {
        Intent intent = new Intent(activity, SetRingtoneService.class);
        intent.putExtra(SetRingtoneService.AUDIO_ITEM, item);
        intent.putExtra(SetRingtoneService.AUDIO_FOLDER, activity.playlist.getAssetFolder());
        intent.putExtra(SetRingtoneService.RINGTONE_TYPE, type);
        activity.startService(intent);
        // A one-element array, because the polling lambda cannot assign a local variable.
        String[] answer = new String[1];
        assertTrue(AppHost.pumpUntil(() -> {
            // Scans all broadcasts recorded so far on each poll; with several matches, the last
            // one is kept.
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if (sent.getAction().startsWith("com.mivorio.dev86290.app221307.SetRingtoneService.")) {
                    answer[0] = sent.getAction();
                }
            }
            return answer[0] != null;
        }, 5000));
        return answer[0];
    }

    @Test
    public void setRingtoneServiceCopiesTheEpisodeAndSetsItAsTheNotificationSound() throws Exception {
        Podcast3030 activity = startList().get();

        // RINGTONE_SET means the episode was copied and the default notification sound now points
        // at it.
        assertEquals(SetRingtoneService.RINGTONE_SET, setSound(activity, activity.playlist.getItem(0), RingtoneManager.TYPE_NOTIFICATION));
        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        try (Cursor row = app.getContentResolver().query(sound, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            // The copy is filed under Notifications, is flagged as a notification and is no longer
            // pending.
            assertTrue(row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)).startsWith("Notifications"));
            assertEquals("e1.mp3", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
            assertEquals(1, row.getInt(row.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.IS_NOTIFICATION)));
            assertEquals(0, row.getInt(row.getColumnIndexOrThrow(MediaStore.MediaColumns.IS_PENDING)));
        }
        try (InputStream in = app.getContentResolver().openInputStream(sound)) {
            // The stored audio is the exact bytes the server sent for e1.
            assertEquals(new String(AUDIO), new String(in.readAllBytes()));
        }
        // Setting the notification sound leaves the default ringtone unset.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void anEpisodeThatCannotBeCopiedGivesErrorAndSetsNothing() {
        Podcast3030 activity = startList().get();
        // A copy of episode 1 whose URI the server does not serve, so the copy step fails.
        AudioItemBuilder missing = new AudioItemBuilder(activity.playlist.getItem(0));
        missing.uri = "http://podcast.example.com/missing.mp3";

        assertEquals(SetRingtoneService.ERROR, setSound(activity, missing.build(), RingtoneManager.TYPE_RINGTONE));
        try (Cursor rows = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // A failed copy leaves no row in the media store.
            assertEquals(0, rows.getCount());
        }
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }
}
