/*
 * Starts each of the two launcher activities under Robolectric, with its RSS feed served by a
 * LocalServer. It runs the main looper until the feed is shown, then checks the screen text that
 * AppHost.describe returns. Each test builds its server before starting the activity, so the feed
 * is there from the first request, and the after-method stops it.
 */
package com.mivorio.dev86290.app221307;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The two launcher screens, started as `./start` starts them, each with its feed served here.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Set by each test before the activity starts and read by stopServer.
     */
    private LocalServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void podcastListShowsItsEpisodesAndControls() throws Exception {
        server = new LocalServer().serve("/feed.xml", "application/rss+xml", "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>P</title>"
                + "<item><title>Episode one</title><description>First</description><pubDate>Mon, 07 Dec 2026 10:00:00 +0000</pubDate>"
                + "<enclosure url=\"http://podcast.example.com/one.mp3\" length=\"100\" type=\"audio/mpeg\"/></item></channel></rss>");
        Podcast3030 activity = AppHost.start(Podcast3030.class).get();
        // The list counts as ready only once its adapter exists and holds the feed's single item,
        // waiting at most 5000 ms.
        AppHost.pumpUntil(() -> activity.getListAdapter() != null && activity.getListAdapter().getCount() == 1, 5000);
        String screen = AppHost.describe(activity);
        // Besides the episode title, the screen must show the action bar title and all five
        // playback buttons; on failure the message carries the whole screen text.
        for (String shown : new String[] {"[action bar] Podcast", "Episode one", "[button] Play", "[button] Pause", "[button] Stop", "[button] Prev", "[button] Next"}) {
            assertTrue(shown + " in\n" + screen, screen.contains(shown));
        }
    }

    @Test
    public void photoFeedShowsItsGrid() throws Exception {
        server = new LocalServer().serve("/feed.rss", "application/rss+xml", "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>F</title>"
                + "<item><title>Photo one</title><link>http://photos.example.com/1</link><pubDate>Mon, 07 Dec 2026 10:00:00 +0000</pubDate>"
                + "<description>&lt;img src=\"http://photos.example.com/1.png\"/&gt;</description></item></channel></rss>");
        Flickr2879 activity = AppHost.start(Flickr2879.class).get();
        // No readiness condition here: the looper is pumped for a fixed 1000 ms before the grid is
        // read.
        AppHost.pump(1000);
        String screen = AppHost.describe(activity);
        assertTrue(screen, screen.contains("[action bar] Photos") && screen.contains("[row 0] Photo one"));
    }
}
