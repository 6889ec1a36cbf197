package com.mivorio.dev86290.app221307;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * What a SHOUTcast server says about one of its live streams on its status page (7.html): whether
 * the stream is on the air and the line it gives for what plays now.
 */
final class StreamInfo {

    /**
     * This is returned for every failure. Callers tell it apart by identity, so never return a new
     * empty instance instead.
     */
    private static final StreamInfo EMPTY = new StreamInfo("", false, "");

    private final String url;
    private final boolean online;
    private final String streamUri;

    StreamInfo(String url, boolean online, String streamUri) {
        this.url = url;
        this.online = online;
        this.streamUri = streamUri;
    }

    /**
     * The one answer for a server that could not be asked; callers tell it apart by identity.
     */
    static StreamInfo empty() {
        return EMPTY;
    }

    /**
     * The stream's own address, not the status page's.
     */
    String getUrl() {
        return url;
    }

    boolean isOnline() {
        return online;
    }

    /**
     * The server's line for what the stream plays now (its song title field); empty when it gives
     * none.
     */
    String getStreamUri() {
        return streamUri;
    }

    /**
     * Reads the status page of the server streamUrl is on. Its body is one comma-separated line:
     * listeners, stream status (1 on the air), peak, max, unique listeners, bit rate, song title;
     * the title may hold commas itself. Blocks on the network, so keep it off the main thread.
     */
    static StreamInfo fetch(String streamUrl) {
        String statusUrl = UrlUtils.resolveUrl("/7.html", streamUrl);
        // An empty result means the status page's address could not be made from streamUrl.
        if (statusUrl.length() == 0) {
            return EMPTY;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(statusUrl).openConnection();
            // A SHOUTcast server sends the audio itself to anything that is not a browser.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status but 200, redirects included, counts as no answer.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return EMPTY;
            }
            // Tags are stripped before splitting. For example, "<body>3,1,10,100,5,128,Artist -
            // Song, Live</body>" gives status "1" and title "Artist - Song, Live".
            String body = readAll(connection.getInputStream()).replaceAll("<[^>]*>", "").trim();
            // The limit of 7 keeps every comma after the sixth inside the title.
            String[] fields = body.split(",", 7);
            // Without a second field there is no status to read.
            if (fields.length < 2) {
                return EMPTY;
            }
            String title = fields.length == 7 ? fields[6].trim() : "";
            // Only a status of exactly "1" counts as on the air.
            return new StreamInfo(streamUrl, "1".equals(fields[1].trim()), title);
        } catch (IOException e) {
            e.printStackTrace();
            return EMPTY;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        Reader reader = new InputStreamReader(in, "UTF-8");
        try {
            char[] buffer = new char[1024];
            int n;
            // The page is a few dozen bytes; anything past 8 KB is not a status line.
            while ((n = reader.read(buffer)) > 0 && sb.length() < 8192) {
                sb.append(buffer, 0, n);
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }
}
