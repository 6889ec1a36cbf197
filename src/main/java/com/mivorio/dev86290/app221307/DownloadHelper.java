package com.mivorio.dev86290.app221307;

import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * Fetches a URL into a file over HTTP.
 */
final class DownloadHelper {
    /**
     * Progress is reported at most this often, and once at the end.
     */
    private static final long PROGRESS_INTERVAL_MS = 500;

    private DownloadHelper() {
    }

    /**
     * Sends acceptHeader as Accept and refuses any answer but 200 or one whose type is among
     * unacceptableMimeTypes, throwing an IOException before the file is touched. When the listener
     * is cancelled the download stops; a cancelled or failed download leaves no file, so a partial
     * one never passes for a whole one.
     */
    static void download(String fromUri, File toFile, String acceptHeader, Collection<String> unacceptableMimeTypes, DownloadListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
        try {
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            // A redirect that is not followed also lands here, as a non-200 code.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + fromUri);
            }
            String contentType = connection.getContentType();
            if (contentType != null && unacceptableMimeTypes != null) {
                // Parameters are dropped and the case is folded, so "Audio/MPEG; charset=x" is
                // checked as "audio/mpeg". Entries of unacceptableMimeTypes must therefore be
                // lower case.
                String mimeType = contentType.split(";")[0].trim().toLowerCase(Locale.US);
                if (unacceptableMimeTypes.contains(mimeType)) {
                    throw new IOException("Unacceptable MIME type " + mimeType + " for " + fromUri);
                }
            }
            // This is -1 when the server gives no length, or a length too large for an int. It is
            // passed to onProgress as it is.
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            // The file is opened only after the checks, so a refused answer leaves any existing
            // file untouched.
            OutputStream out = new FileOutputStream(toFile);
            boolean complete = false;
            try {
                byte[] buffer = new byte[8192];
                long bytes = 0;
                // uptimeMillis is used so that wall-clock changes cannot skew the interval.
                long lastReport = SystemClock.uptimeMillis();
                int count;
                // cancelled is checked before each read, so a stop takes effect once the current
                // read returns.
                while (!listener.cancelled && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    bytes += count;
                    if (SystemClock.uptimeMillis() - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = SystemClock.uptimeMillis();
                        listener.onProgress(bytes, total);
                    }
                }
                // If cancelled is set after the last read, the download still counts as cancelled
                // and the file is deleted.
                complete = !listener.cancelled;
                if (complete) {
                    // A final report means the listener always sees the full count, even when the
                    // download took under one interval.
                    listener.onProgress(bytes, total);
                }
            } finally {
                out.close();
                in.close();
                // Also reached when a read or write throws, so no partial file is left behind.
                if (!complete) {
                    toFile.delete();
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
