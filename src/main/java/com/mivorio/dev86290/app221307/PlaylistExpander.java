package com.mivorio.dev86290.app221307;

import android.content.Context;
import android.util.Xml;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes playlists in two ways. build() reads a playlist definition (JSON) from the assets.
 * expand() turns the tracks it is given into a playlist whose feed tracks are replaced by the
 * episodes of their RSS 2.0 feeds; it runs on the caller's thread and can be cancelled from
 * another.
 */
final class PlaylistExpander {
    /**
     * Compared with the parser's namespace uri, so any prefix bound to it counts as itunes.
     */
    private static final String ITUNES_NAMESPACE = "http://www.itunes.com/dtds/podcast-1.0.dtd";

    private Context context;
    private String assetPath;
    private PlaybackOrder playbackOrder = PlaybackOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;

    private String id;
    private String title;
    private String description = "";
    private URL imageUrl;
    private String link = "";
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    /**
     * Volatile so a cancel() from another thread is seen by the loops in expand() and readItems().
     */
    private volatile TaskState state = TaskState.PENDING;

    /**
     * For build(): the context gives the assets.
     */
    PlaylistExpander(Context context) {
        this.context = context;
    }

    /**
     * For expand(): the id and title of the playlist being expanded.
     */
    PlaylistExpander(String id, String title) {
        this.id = id;
        this.title = title;
    }

    final PlaylistExpander setAssetPath(String assetPath) {
        this.assetPath = assetPath;
        return this;
    }

    final PlaylistExpander setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * MANUAL, the only mode, is what build() does anyway: feeds stay tracks.
     */
    final PlaylistExpander setExpandMode(ExpandMode expandMode) {
        return this;
    }

    final PlaylistExpander setPlaybackOrder(PlaybackOrder playbackOrder) {
        this.playbackOrder = playbackOrder;
        return this;
    }

    final PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    /**
     * The rows open the episode screen themselves, so the playlist does not keep its name.
     */
    final PlaylistExpander setDetailActivity(String detailActivity) {
        return this;
    }

    final PlaylistExpander withDescription(String description) {
        this.description = description;
        return this;
    }

    final PlaylistExpander with(URL imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    final PlaylistExpander with(String link) {
        this.link = link;
        return this;
    }

    /**
     * Adds tracks after those already given.
     */
    final PlaylistExpander with(List<AudioItem> tracks) {
        this.tracks.addAll(tracks);
        return this;
    }

    /**
     * Adds the tracks of the app's resource arrays: the i-th of each array describes the i-th
     * track, and its type is a SourceType name.
     */
    final PlaylistExpander with(String[] files, String[] titles, String[] descriptions, String[] types) {
        // Every array must be at least as long as files. A shorter one throws
        // ArrayIndexOutOfBoundsException, and an unknown type throws IllegalArgumentException.
        for (int i = 0; i < files.length; i++) {
            AudioItemBuilder builder = new AudioItemBuilder();
            builder.uri = files[i];
            builder.title = titles[i];
            builder.description = descriptions[i];
            builder.sourceType = SourceType.valueOf(types[i]);
            this.tracks.add(builder.build());
        }
        return this;
    }

    final boolean isPending() {
        return this.state == TaskState.PENDING;
    }

    final boolean isRunning() {
        return this.state == TaskState.RUNNING;
    }

    final boolean isCancelled() {
        return this.state == TaskState.CANCELLED;
    }

    /**
     * Stops expand() before its next feed or item; it then returns null.
     */
    final void cancel() {
        this.state = TaskState.CANCELLED;
    }

    /**
     * The playlist of the asset definition, with its tracks as they are (feeds are left to the
     * playlist manager under ExpandMode.MANUAL). Its asset folder is the folder of the definition.
     * Null when the asset cannot be read or is not a playlist.
     */
    final Playlist build() {
        try {
            PlaylistStore store = new PlaylistStore();
            // readText closes the asset stream.
            store.read(new JSONObject(PlaylistStore.readText(this.context.getAssets().open(this.assetPath))));
            // For "a/b/list.json" the folder is "a/b". A definition at the assets root, or at
            // "/x", gets "".
            int slash = this.assetPath.lastIndexOf('/');
            store.assetFolder = slash > 0 ? this.assetPath.substring(0, slash) : "";
            // The constructor always starts SEQUENTIAL and OFF, so the chosen modes are set after
            // it.
            Playlist playlist = new Playlist(store, this.context);
            playlist.setRepeatMode(this.repeatMode);
            playlist.setPlaybackOrder(this.playbackOrder);
            return playlist;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches each RSS track and puts its episodes, in feed order, where the track was; other
     * tracks stay. Null when cancelled, or when a feed cannot be fetched or is not RSS.
     */
    final Playlist expand() {
        // Any earlier cancel() is replaced here; only a cancel during the run stops it.
        this.state = TaskState.RUNNING;
        // Episodes go into a new list, so this.tracks keeps the unexpanded tracks.
        List<AudioItem> items = new ArrayList<AudioItem>();
        try {
            for (AudioItem track : this.tracks) {
                // Checked once per track. A cancel inside a feed ends readItems early, and the
                // check after the loop drops that partial result.
                if (isCancelled()) {
                    return null;
                }
                if (track.getSourceType() == SourceType.RSS) {
                    items.addAll(readFeed(track.getUri()));
                } else {
                    items.add(track);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // One failing feed fails the whole expansion; no partial playlist is returned.
            this.state = TaskState.ERROR;
            return null;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            this.state = TaskState.ERROR;
            return null;
        }
        if (isCancelled()) {
            return null;
        }
        // The id is kept, so hasSameSource() holds against the playlist this one replaces.
        Playlist playlist = new Playlist(this.id, this.title, this.description, this.imageUrl, this.link, items);
        // Stamped with the fetch time, which the store saves as lastChecked.
        playlist.lastChecked = System.currentTimeMillis();
        this.state = TaskState.DONE;
        return playlist;
    }

    private List<AudioItem> readFeed(String feedUrl) throws IOException, XmlPullParserException {
        HttpURLConnection connection = (HttpURLConnection) new URL(feedUrl).openConnection();
        try {
            // Any status but 200 fails the feed.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + feedUrl);
            }
            InputStream in = connection.getInputStream();
            try {
                return readItems(in, feedUrl);
            } finally {
                in.close();
            }
        } finally {
            // In finally, so the connection is released on every path, after the stream is closed.
            connection.disconnect();
        }
    }

    /**
     * Reads the items of an RSS 2.0 document; an item without an enclosure is no episode and is
     * left out. The channel's title and iTunes author become each episode's album and artist.
     */
    private List<AudioItem> readItems(InputStream in, String feedUrl) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        // Namespaces must be processed for getNamespace() to tell itunes:author from author and
        // media:title from title.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        // A null encoding lets the parser take it from the XML declaration.
        parser.setInput(in, null);
        // The first tag must be rss; any other document is refused.
        if (parser.nextTag() != XmlPullParser.START_TAG || !"rss".equals(parser.getName())) {
            throw new XmlPullParserException("Not an RSS feed: " + feedUrl);
        }
        List<AudioItem> episodes = new ArrayList<AudioItem>();
        String channelTitle = "";
        String channelAuthor = "";
        // Null outside an item; tags seen then belong to the channel.
        AudioItemBuilder item = null;
        // A cancel is checked at every event, and the episodes read so far are returned.
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT && !isCancelled(); event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                boolean itunes = ITUNES_NAMESPACE.equals(parser.getNamespace());
                // Elements of other namespaces, such as media:title, are not the item's own.
                boolean own = parser.getNamespace().length() == 0;
                if ("item".equals(name)) {
                    item = new AudioItemBuilder();
                } else if (item == null) {
                    // An episode gets the channel title and author last seen before its item ends.
                    if ("title".equals(name) && own) {
                        channelTitle = parser.nextText().trim();
                    } else if ("author".equals(name) && itunes) {
                        channelAuthor = parser.nextText().trim();
                    }
                } else if ("title".equals(name) && own) {
                    item.title = parser.nextText().trim();
                } else if ("description".equals(name) && own) {
                    item.description = parser.nextText().trim();
                } else if ("pubDate".equals(name)) {
                    item.pubDate = parser.nextText().trim();
                } else if ("duration".equals(name) && itunes) {
                    item.duration = parseDuration(parser.nextText().trim());
                } else if ("enclosure".equals(name)) {
                    // Only the url attribute is kept. A later enclosure in the same item replaces
                    // it.
                    item.uri = parser.getAttributeValue(null, "url");
                }
            } else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName()) && item != null) {
                // An item without an enclosure url is dropped.
                if (item.uri != null && item.uri.length() > 0) {
                    item.album = channelTitle;
                    item.artist = channelAuthor;
                    episodes.add(item.build());
                }
                item = null;
            }
        }
        return episodes;
    }

    /**
     * itunes:duration is seconds, M:SS or H:MM:SS; 0 when it is none of these.
     */
    static int parseDuration(String text) {
        // Each part multiplies the total by 60 before it is added: "1:02:03" gives (1*60+2)*60+3 =
        // 3723, and "90" gives 90. Empty text fails parseInt and gives 0.
        int seconds = 0;
        try {
            for (String part : text.split(":")) {
                seconds = seconds * 60 + Integer.parseInt(part.trim());
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds;
    }
}
