/*
 * Each page is built from the arguments newInstance stores. onCreateView shows the title, the date
 * (hidden when empty) and the content HTML in a web view that is registered for a context menu.
 * onCreateContextMenu remembers the photo under the press and adds the entries the options bundle
 * allows. onContextItemSelected then starts a PhotoTask on that photo, or shows the content as
 * plain text in a dialog. onPageLoadStarted and onPageLoadFinished show and hide the progress view
 * and check it for null, so calls after onDestroyView do nothing.
 */
package com.mivorio.dev86290.app221307;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One page of the content screen: the item's title, date and content. A long press on a photo
 * of the content offers what the content options turn on: PHOTO_WALLPAPER sets it as wallpaper,
 * PHOTO_DOWNLOAD saves it to the pictures folder, PHOTO_TEXT shows the item's text.
 */
public final class RSSContentFragment extends Fragment {
    /** Set by RssWebViewClient while the page loads. */
    boolean pageLoading = false;
    private View progress = null;
    private ExtendedWebView webView = null;
    /** The photo the open context menu is for. */
    private String photoUrl = null;

    /**
     * Everything a page needs is kept in the arguments, so the fragment can be re-created from
     * them. The date must not be null, because onCreateView calls length on it.
     */
    static RSSContentFragment newInstance(String title, String url, String content, String date, Bundle contentOptions) {
        RSSContentFragment fragment = new RSSContentFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        args.putString("content", content);
        args.putString("date", date);
        args.putBundle("options", contentOptions);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.rss_content_page, container, false);
        ((TextView) view.findViewById(R.id.page_title)).setText(args.getString("title"));
        TextView date = (TextView) view.findViewById(R.id.page_date);
        date.setText(args.getString("date"));
        // An empty date hides its row instead of leaving a blank line.
        date.setVisibility(args.getString("date").length() == 0 ? View.GONE : View.VISIBLE);
        progress = view.findViewById(R.id.page_progress);
        webView = (ExtendedWebView) view.findViewById(R.id.page_content);
        webView.setWebViewClient(new RssWebViewClient(this, (byte) 0));
        registerForContextMenu(webView);
        // Photos are fitted to the width of the page.
        String html = "<style>img{max-width:100%;height:auto;}</style>" + args.getString("content");
        // The item's url is the base URL, so relative links and image paths in the content resolve
        // against it.
        webView.loadDataWithBaseURL(args.getString("url"), html, "text/html", "utf-8", null);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The web view is destroyed with the page's view, and both fields are cleared so the load
        // callbacks find no old view.
        webView.destroy();
        webView = null;
        progress = null;
    }

    void onPageLoadStarted() {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    void onPageLoadFinished() {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        Bundle options = getArguments().getBundle("options");
        WebView.HitTestResult hit = webView.getHitTestResult();
        // Reset on each press, so a press on text does not reuse the photo from an earlier menu.
        photoUrl = null;
        if (hit != null && (hit.getType() == WebView.HitTestResult.IMAGE_TYPE
                || hit.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
            photoUrl = hit.getExtra();
        }
        if (photoUrl != null) {
            // The wallpaper and download entries need a photo under the press; the text entry
            // below is offered on any long press when PHOTO_TEXT is on.
            if (options.getBoolean("PHOTO_WALLPAPER")) {
                menu.add(0, R.id.photo_wallpaper, 0, R.string.photo_wallpaper);
            }
            if (options.getBoolean("PHOTO_DOWNLOAD")) {
                menu.add(0, R.id.photo_download, 0, R.string.photo_download);
            }
        }
        if (options.getBoolean("PHOTO_TEXT")) {
            menu.add(0, R.id.photo_text, 0, R.string.photo_text);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Every page of the pager is asked; only the one shown made the menu.
        if (!getUserVisibleHint()) {
            return false;
        }
        int id = item.getItemId();
        if (id == R.id.photo_wallpaper || id == R.id.photo_download) {
            // The application context lets the task finish its work and show its toast even after
            // this page or its activity is gone.
            new PhotoTask(getActivity().getApplicationContext(), id == R.id.photo_wallpaper).execute(photoUrl);
            return true;
        } else if (id == R.id.photo_text) {
            Bundle args = getArguments();
            // The content's images read as U+FFFC in its text; they are left out.
            String text = Html.fromHtml(args.getString("content")).toString().replace("\uFFFC", "").trim();
            new AlertDialog.Builder(getActivity())
                    .setTitle(args.getString("title"))
                    .setMessage(text)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Downloads the photo, then sets it as wallpaper or saves it under the pictures folder with
     * the name its url ends in; a toast tells how it went.
     */
    private static final class PhotoTask extends AsyncTask<String, Void, String> {
        private final Context context;
        private final boolean wallpaper;

        PhotoTask(Context context, boolean wallpaper) {
            this.context = context;
            this.wallpaper = wallpaper;
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                // The whole photo is read into memory first, and both branches use the same bytes.
                byte[] photo = download(urls[0]);
                if (wallpaper) {
                    WallpaperManager.getInstance(context).setStream(new ByteArrayInputStream(photo));
                    return context.getString(R.string.photo_wallpaper_set);
                }
                File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                folder.mkdirs();
                // The file is named by the url's last path segment: a url ending in /img/cat.jpg
                // is saved as cat.jpg in the pictures folder. A later photo with the same name
                // replaces it.
                File file = new File(folder, Uri.parse(urls[0]).getLastPathSegment());
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(photo);
                } finally {
                    out.close();
                }
                // Scanning adds the saved file to the media store, so gallery apps list it.
                MediaScannerConnection.scanFile(context, new String[] {file.getPath()}, null, null);
                return context.getString(R.string.photo_saved, file.getPath());
            } catch (IOException e) {
                return context.getString(R.string.photo_error);
            }
        }

        @Override
        protected void onPostExecute(String message) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }

        private static byte[] download(String url) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status other than 200 counts as a failure and is reported through the
                // IOException.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream photo = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Reads 8 KB at a time until read returns -1 at the end of the stream, and writes
                // only the n bytes that each read filled.
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    photo.write(buffer, 0, n);
                }
                in.close();
                return photo.toByteArray();
            } finally {
                // Runs in finally, so the connection is released even when the status check
                // throws.
                connection.disconnect();
            }
        }
    }
}
