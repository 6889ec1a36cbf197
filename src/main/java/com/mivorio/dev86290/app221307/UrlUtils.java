/*
 * Static helpers for resolving a possibly relative media URL against a base, telling whether the
 * active network is metered, and probing a URL with an HTTP HEAD request. Caught failures are
 * printed and turned into an empty string or false rather than passed to the caller.
 */
package com.mivorio.dev86290.app221307;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public final class UrlUtils {

    public static String resolveUrl(String url, String baseUrl) {
        String result = "";
        if (url != null) {
            boolean retainUrl = (
                    (url.length() > 4 && "http:".equalsIgnoreCase(url.substring(0, 5))) ||
                    (url.length() > 5 && "https:".equalsIgnoreCase(url.substring(0, 6))) ||
                    (url.length() > 4 && "rtsp:".equalsIgnoreCase(url.substring(0, 5)))
            );
            if (retainUrl) {
                result = url;
            } else {
                try {
                    URI uri = new URI(baseUrl);
                    URI resolved = uri.resolve(new URI(url));
                    if (resolved != null) {
                        result = resolved.toString();
                        if (!URLUtil.isValidUrl(result)) {
                            result = "";
                        }
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    // Connected, but not over a non-roaming Wi-Fi or Ethernet network.
    public static boolean isOnMeteredNetwork(Context context) {
        NetworkInfo activeNetwork = getActiveNetworkInfo2(context);
        boolean isUnmetered = activeNetwork != null && !activeNetwork.isRoaming()
                && (activeNetwork.getType() == 9 || activeNetwork.getType() == 1);
        // Looks up the network a second time; with no active network both lookups give null and
        // the answer is false, so being offline never counts as metered.
        if (!isUnmetered) {
            NetworkInfo network = getActiveNetworkInfo2(context);
            return network != null && network.isConnected();
        }
        return false;
    }

    /**
     * Sends a HEAD request and answers true only for status 200; any other code, a null or empty
     * url, or any caught failure gives false. It blocks the calling thread for the whole network
     * round trip.
     */
    public static boolean urlExists(String url) {
        boolean result = false;
        if (url != null && url.length() > 0) {
            HttpURLConnection connection = null;
            try {
                URI uri = new URI(url);
                URL u = uri.toURL();

                // A URL that is not HTTP makes this cast throw ClassCastException, caught below.
                connection = (HttpURLConnection) u.openConnection();
                try {
                    connection.setRequestMethod("HEAD");
                    int code = connection.getResponseCode();
                    result = (code == 200);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException | ClassCastException e) {
                // A relative URL, or one that is not HTTP.
                e.printStackTrace();
            }
        }
        return result;
    }

    private static NetworkInfo getActiveNetworkInfo2(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connMgr.getActiveNetworkInfo();
    }
}
