/*
 * Saves a four-track playlist file before Podcast3030 starts, so the list opens with those rows.
 * Each test then picks the track info item for one row and reads the info dialog once loading
 * ends. Metadata comes from ShadowMediaMetadataRetriever entries, keyed by a data source name, or
 * from a live answer served by the LocalServer. Tests that hold back the background load check
 * cancelling, and recreating the activity checks that the dialog survives rotation.
 */
package com.mivorio.dev86290.app221307;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The track info item of the list's context menu (group 6) on a saved playlist of an asset
 * episode, a remote episode, a live stream and an asset that is not there.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    private static final String REMOTE = "http://podcast.example.com/e1.mp3";
    private LocalServer server;
    private ActivityController<Podcast3030> controller;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // The last track's description repeats a line break sixty times. This makes the info view
        // tall enough for the rotation test to scroll it by 120 pixels.
        String tracks = "[{\"title\":\"Asset episode\",\"uri\":\"episode.mp3\",\"type\":\"ASSET\",\"description\":\"<p>Recorded <b>live</b></p>\"},"
                + "{\"title\":\"Remote episode\",\"uri\":\"" + REMOTE + "\",\"type\":\"URI\",\"description\":\"About one\"},"
                + "{\"title\":\"Radio 3030\",\"uri\":\"http://radio.example.com/live\",\"type\":\"SHOUTCAST\",\"description\":\"On air\"},"
                + "{\"title\":\"Missing\",\"uri\":\"missing.mp3\",\"type\":\"ASSET\",\"description\":\"Gone" + "<br>gone".repeat(60) + "\"}]";
        // The file is written before the activity starts, so it exists when the screen fills its
        // list. Mode 0 is Context.MODE_PRIVATE.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("Podcast3030_playlist.json", 0)) {
            out.write(("{\"lastChecked\":" + System.currentTimeMillis() + ",\"id\":\"com.mivorio.dev86290.app221307.Podcast3030\","
                    + "\"title\":\"Podcast 3030\",\"assetFolder\":\"Podcast3030\",\"tracks\":" + tracks + "}").getBytes("UTF-8"));
        }
        controller = AppHost.start(Podcast3030.class);
        // Four rows, one per track in the JSON, so every test starts with the whole saved playlist
        // shown.
        assertTrue(AppHost.pumpUntil(() -> controller.get().getListAdapter() != null
                && controller.get().getListAdapter().getCount() == 4, 5000));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The menu item's id carries the list position, so selectTrackInfo(0) opens the asset episode
     * and 3 opens the missing asset.
     */
    private void selectTrackInfo(int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(6);
        controller.get().onContextItemSelected(item);
    }

    /** Dialog 2 (the one holding the info view) once the load has ended, or null when none shows. */
    private static Dialog infoDialog(long timeoutMillis) {
        // A loading dialog shows first, so this waits until the latest dialog is the info one. On
        // timeout it returns null rather than failing.
        AppHost.pumpUntil(() -> isInfoDialog(ShadowDialog.getLatestDialog()), timeoutMillis);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return isInfoDialog(dialog) ? dialog : null;
    }

    private static boolean isInfoDialog(Dialog dialog) {
        // The info dialog is told apart from the loading dialog by holding a title_text view.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.title_text) != null;
    }

    private static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // A field hidden by the activity reads as null, so tests can assert that empty fields are
        // left out.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void assetItemShowsItsTagsAndDescriptionAndHidesEmptyFields() {
        // Every asset file descriptor is mapped to the name "asset", so metadata added under that
        // name is what the retriever returns for the opened asset file.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann Example");
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tapes");
        selectTrackInfo(0);
        Dialog dialog = infoDialog(5000);
        assertEquals("Asset episode", text(dialog, R.id.title_text));
        assertEquals("Ann Example", text(dialog, R.id.artist_text));
        assertEquals("Tapes", text(dialog, R.id.album_text));
        // The HTML tags of the description are expected to be removed, leaving only its text.
        assertEquals("Recorded live", text(dialog, R.id.description_text));
        assertNull(text(dialog, R.id.year_text));
        assertEquals(View.GONE, dialog.findViewById(R.id.year_heading).getVisibility());
        assertNull(text(dialog, R.id.shoutcast_text));
    }

    @Test
    public void remoteEpisodeIsReadFromItsUrl() {
        // Metadata is keyed by the remote URL itself. Only the album artist is given, and the test
        // expects it in the artist field.
        ShadowMediaMetadataRetriever.addMetadata(REMOTE, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "The Hosts");
        ShadowMediaMetadataRetriever.addMetadata(REMOTE, MediaMetadataRetriever.METADATA_KEY_YEAR, "2019");
        selectTrackInfo(1);
        Dialog dialog = infoDialog(5000);
        assertEquals("Remote episode", text(dialog, R.id.title_text));
        assertEquals("The Hosts", text(dialog, R.id.artist_text));
        assertEquals("2019", text(dialog, R.id.year_text));
        assertNull(text(dialog, R.id.album_text));
    }

    @Test
    public void liveStreamShowsItsNowPlayingText() {
        // A shoutcast answer: 16 bytes of audio, then a metadata block of 2 x 16 bytes.
        byte[] body = new byte[16 + 1 + 32];
        // ICY framing: after 16 audio bytes (the icy-metaint value), one length byte of 2 means 2
        // × 16 = 32 metadata bytes. The 25-byte StreamTitle text fills the start and 7 zero bytes
        // pad the rest.
        body[16] = 2;
        byte[] meta = "StreamTitle='Band - Song';".getBytes(StandardCharsets.UTF_8);
        System.arraycopy(meta, 0, body, 17, meta.length);
        server.serve("/live", "audio/mpeg", body, "icy-metaint", "16");
        selectTrackInfo(2);
        Dialog dialog = infoDialog(5000);
        assertEquals("Radio 3030", text(dialog, R.id.title_text));
        assertEquals("Band - Song", text(dialog, R.id.shoutcast_text));
        assertEquals("On air", text(dialog, R.id.description_text));
    }

    @Test
    public void liveStreamThatIsDownShowsTitleAndDescriptionOnly() {
        // Nothing is served at /live here, so the stream request fails and only the playlist's own
        // fields show.
        selectTrackInfo(2);
        Dialog dialog = infoDialog(5000);
        assertEquals("Radio 3030", text(dialog, R.id.title_text));
        assertNull(text(dialog, R.id.shoutcast_text));
        assertEquals("On air", text(dialog, R.id.description_text));
    }

    @Test
    public void cancellingTheLoadingDialogShowsNoInfo() {
        // The paused executor holds the background load, so the loading dialog stays up until the
        // test cancels it.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        selectTrackInfo(1);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing() && !isInfoDialog(loading));
        loading.cancel();
        AppHost.pump(100);
        assertFalse(loading.isShowing());
        // Cancelling clears the activity's task reference before the held load has run.
        assertNull(controller.get().trackInfoTask);
        // Letting the held load finish after the cancel must still bring up no info dialog and
        // leave showingTrackInfo false.
        background.runAll();
        assertNull(infoDialog(1000));
        assertFalse(controller.get().showingTrackInfo);
    }

    @Test
    public void assetThatCannotBeOpenedGivesTitleAndDescriptionOnly() {
        // missing.mp3 is not among the assets, so the retriever has nothing to read and only title
        // and description come through.
        selectTrackInfo(3);
        Dialog dialog = infoDialog(5000);
        assertEquals("Missing", text(dialog, R.id.title_text));
        assertTrue(text(dialog, R.id.description_text).startsWith("Gone"));
        assertNull(text(dialog, R.id.artist_text));
        assertNull(text(dialog, R.id.album_text));
    }

    @Test
    public void rotationKeepsTheDialogWithItsFieldsAndScroll() {
        selectTrackInfo(3);
        ScrollView scroll = infoDialog(5000).findViewById(R.id.scrollview);
        scroll.scrollTo(0, 120);
        // Destroys the activity and builds a new one from its saved state, as a rotation does.
        controller.recreate();
        // Robolectric's activity keeps its managed dialogs to itself and does not restore them:
        // this does what Activity.restoreManagedDialogs does with the saved dialog 2.
        controller.get().showDialog(2);
        // The saved scroll is posted to the view, to apply once it is laid out.
        AppHost.pump(100);
        Dialog dialog = infoDialog(2000);
        // The shown dialog must belong to the new activity, not the destroyed one.
        assertEquals(controller.get(), dialog.getOwnerActivity());
        assertEquals("Missing", text(dialog, R.id.title_text));
        assertTrue(text(dialog, R.id.description_text).startsWith("Gone"));
        // The 120-pixel scroll made before recreation must be back once the posted scroll has run.
        assertEquals(120, dialog.findViewById(R.id.scrollview).getScrollY());
    }
}
