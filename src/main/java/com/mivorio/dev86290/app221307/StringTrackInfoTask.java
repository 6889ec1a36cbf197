package com.mivorio.dev86290.app221307;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the now-playing text of a live stream. A shoutcast/icecast stream asked for ICY
 * metadata sends a block after every icy-metaint bytes of audio; its StreamTitle is the text.
 * A stream without metadata gives null.
 */
final class StringTrackInfoTask extends AsyncTask<String, Void, String> implements TrackInfoTask {
    /**
     * Set to null on cancel, so a cancelled task never reports a result.
     */
    private TrackInfoTextCallback callback;

    StringTrackInfoTask(TrackInfoTextCallback callback) {
        this.callback = callback;
    }

    @Override
    protected final String doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // The task runs on AsyncTask's shared serial executor: a silent stream must not hold it.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Without this header the server sends plain audio and no icy-metaint header.
            connection.setRequestProperty("Icy-MetaData", "1");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            String metaInt = connection.getHeaderField("icy-metaint");
            // With no icy-metaint the stream carries no metadata, and the task gives null.
            if (metaInt != null) {
                return readStreamTitle(connection.getInputStream(), Integer.parseInt(metaInt.trim()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * Skips the first metaInt bytes of audio and reads the metadata block after them: one byte
     * giving its length in 16-byte units, then text such as "StreamTitle='...';StreamUrl='';".
     */
    static String readStreamTitle(InputStream in, int metaInt) throws IOException {
        readFully(in, metaInt);
        // A length byte of 0 means no metadata this time, and -1 means the stream ended. Both give
        // null.
        int units = in.read();
        if (units <= 0) {
            return null;
        }
        // For example, a length byte of 2 means a 32-byte block. trim drops the zero bytes that
        // pad it, since they are below a space.
        String block = new String(readFully(in, units * 16), "UTF-8").trim();
        int start = block.indexOf("StreamTitle='");
        if (start < 0) {
            return null;
        }
        start += "StreamTitle='".length();
        int end = block.indexOf("';", start);
        // A title with no closing "';" runs to the end of the block.
        return end < 0 ? block.substring(start) : block.substring(start, end);
    }

    /**
     * Reads count bytes; a stream that ends early gives what it sent.
     */
    private static byte[] readFully(InputStream in, int count) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (out.size() < count) {
            // Never asks for more than is still missing, so no audio past count is consumed.
            int read = in.read(buffer, 0, Math.min(buffer.length, count - out.size()));
            if (read < 0) {
                break;
            }
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    @Override
    protected final void onCancelled() {
        callback = null;
    }

    @Override
    protected final void onPostExecute(String text) {
        // Both checks stay: cancel() may not have run onCancelled yet when the result arrives.
        if (!isCancelled() && callback != null) {
            callback.onTextLoaded(text);
        }
    }
}
