/*
 * Downloads one URI per queued intent to a file path on the IntentService worker thread, holding a
 * Wi-Fi lock while it runs. Progress of a download is announced by broadcasts: DOWNLOADING before
 * the transfer, then DOWNLOADED, ERROR or CANCELLED. A CANCEL intent is acted on at once in
 * onStartCommand on the main thread. It sets the shared cancelled flags on the service and on the
 * current listener, and onHandleIntent reads them after the download returns.
 */
package com.mivorio.dev86290.app221307;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

@SuppressWarnings({"rawtypes", "unchecked"})
public class FileDownloader extends IntentService {

  // Volatile because the worker thread sets these and onStartCommand reads or sets them from the
  // main thread.
  private volatile String currentUrl;
  private volatile boolean cancelled;
  // Replaced for each download; the cancel paths set its cancelled flag.
  DownloadListener downloadTask;

  public FileDownloader() {
    super("FileDownloader");
  }

  // Returns the target file, or the existing one untouched when overwrite is false. Returns null
  // for null inputs or after an IOException, which is first sent as an ERROR broadcast.
  private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection unacceptableMimeTypes, boolean overwrite) {
    if ((fromUri == null) || (toPath == null)) return null;

    File toFile = new File(toPath);
    // A directory target gets a file name guessed from the URI alone, so a directory "d" and a URI
    // ending in "a.jpg" give "d/a.jpg".
    if (toFile.isDirectory()) {
      String fileName = URLUtil.guessFileName(fromUri, null, null);
      if (fileName == null) {
        throw new IllegalArgumentException("Could not determine filename.");
      }
      toFile = new File(toFile, fileName);
    }
    // An existing file is returned without DOWNLOADING being sent; onHandleIntent still reports it
    // as DOWNLOADED.
    if (!overwrite && toFile.exists()) return toFile;
    WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    WifiManager.WifiLock lock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
    try {
      if (lock != null) {
        // Not reference counted, so the single release in finally frees it however often acquire
        // ran.
        lock.setReferenceCounted(false);
        try {
          lock.acquire();
        } catch (UnsupportedOperationException   e) {
          // A failed acquire is only logged, and the download goes on without the lock.
          e.printStackTrace();
        }
      }
      String resolvedToPath = toFile.getAbsolutePath();

      Intent intent = new Intent();
      intent.setAction("com.mivorio.dev86290.app221307.FileDownloader.broadcast.DOWNLOADING");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev86290.app221307.extra.FROM_URI", fromUri);
      intent.putExtra("com.mivorio.dev86290.app221307.extra.TO_PATH", resolvedToPath);
      FileDownloader.this.sendBroadcast(intent);

      downloadTask = new DownloadListener(this, fromUri);
      // Returns the file even if the download was cancelled mid-way; onHandleIntent checks the
      // cancelled flag before trusting it.
      DownloadHelper.download(fromUri, toFile, acceptHeader, unacceptableMimeTypes, downloadTask);
      return toFile;
    } catch (IOException ex) {
      ex.printStackTrace();
      broadcastError(fromUri, ex.getMessage());
      return null;
    } finally {
      // Runs on success and on error alike, so the lock never outlives the download.
      if (lock != null && lock.isHeld()) lock.release();
    }
  }

  private void broadcastCancelled(String uri) {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev86290.app221307.FileDownloader.broadcast.CANCELLED");
    intent.putExtra("com.mivorio.dev86290.app221307.extra.FROM_URI", uri);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    sendBroadcast(intent);
  }

  private void broadcastError(String uri, String errorMessage) {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev86290.app221307.FileDownloader.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.mivorio.dev86290.app221307.extra.FROM_URI", uri);
    intent.putExtra("com.mivorio.dev86290.app221307.extra.ERROR_MESSAGE", errorMessage);
    sendBroadcast(intent);
  }

  // Package visible so code outside this class can report byte counts; both counts travel as long
  // extras.
  final void broadcastProgress(String uri, long progressBytes, long totalBytes) {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev86290.app221307.FileDownloader.broadcast.PROGRESS");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.mivorio.dev86290.app221307.extra.FROM_URI", uri);
    intent.putExtra("com.mivorio.dev86290.app221307.extra.PROGRESS_BYTES", progressBytes);
    intent.putExtra("com.mivorio.dev86290.app221307.extra.TOTAL_BYTES", totalBytes);
    sendBroadcast(intent);
  }

  @Override
  public void onDestroy() {
    // Both flags are set so a download still in progress sees the cancellation as the service
    // ends.
    cancelled = true;
    if (downloadTask != null) downloadTask.cancelled = true;
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // A cancel command was handled in onStartCommand; it only passes here to keep the start ids.
    if ("com.mivorio.dev86290.app221307.FileDownloader.action.CANCEL".equals(intent.getAction())) return;
    // Each download starts uncancelled, so a cancel of an earlier one doesn't mark it.
    cancelled = false;
    // Stored before validation so that a CANCEL naming this URI can be matched while the download
    // runs.
    currentUrl = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.FROM_URI");
    String toPath = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.TO_PATH");
    String acceptHeader = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.ACCEPT_HEADER");
    ArrayList<String> mimeTypes = intent.getStringArrayListExtra("com.mivorio.dev86290.app221307.extra.UNACCEPTABLE_MIME_TYPES");
    // Overwriting is the default when the extra is absent.
    boolean overwrite = intent.getBooleanExtra("com.mivorio.dev86290.app221307.extra.OVERWRITE", true);
    if ((currentUrl == null) || (toPath == null)) {
      broadcastError(currentUrl, "Invalid Parameters");
      return;
    }
    File downloadedFile = downloadFile(currentUrl, toPath, acceptHeader, mimeTypes, overwrite);
    // Cancellation is checked before the null result, so a cancelled download reports CANCELLED
    // rather than nothing.
    if (cancelled) {
      broadcastCancelled(currentUrl);
      return;
    } else if (downloadedFile == null) return;

    // The AUTOPLAY flag is passed through unchanged to receivers of DOWNLOADED.
    boolean playSound = intent.getBooleanExtra("com.mivorio.dev86290.app221307.extra.AUTOPLAY", false);
    String fromUri = currentUrl;
    String resolvedToPath = downloadedFile.getAbsolutePath();
    Intent outgoingIntent = new Intent();
    outgoingIntent.setAction("com.mivorio.dev86290.app221307.FileDownloader.broadcast.DOWNLOADED");
    outgoingIntent.addCategory(Intent.CATEGORY_DEFAULT);
    outgoingIntent.putExtra("com.mivorio.dev86290.app221307.extra.FROM_URI", fromUri);
    outgoingIntent.putExtra("com.mivorio.dev86290.app221307.extra.TO_PATH", resolvedToPath);
    outgoingIntent.putExtra("com.mivorio.dev86290.app221307.extra.AUTOPLAY", playSound);
    sendBroadcast(outgoingIntent);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      String action = intent.getAction();
      if (action != null) {
        if (action.equals("com.mivorio.dev86290.app221307.FileDownloader.action.CANCEL")) {
          String uri = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.FROM_URI");
          // A cancel with no URI stops whatever is running. One naming the current URI does the
          // same. An empty or different URI is ignored, so "b" does nothing while "a" downloads.
          if ((uri == null) || ((uri.length() > 0) && uri.equals(currentUrl))) {
            cancelled = true;
            if (downloadTask != null) downloadTask.cancelled = true;
            broadcastCancelled(currentUrl);
            // stopSelf ends the service, which leads to onDestroy.
            stopSelf();
          }
        }
      }
    }
    // Cancel intents are passed on too, so the IntentService counts their start ids; onHandleIntent
    // skips them.
    return super.onStartCommand(intent, flags, startId);
  }
}
