package com.mivorio.dev86290.app221307;

/**
 * Links one running download to its FileDownloader: DownloadHelper reports progress here and
 * stops reading once cancelled is set.
 */
final class DownloadListener {
    final FileDownloader downloader;
    final String uri;
    /**
     * Volatile so that a value set from another thread is seen by the read loop.
     */
    volatile boolean cancelled;

    DownloadListener(FileDownloader downloader, String uri) {
        this.downloader = downloader;
        this.uri = uri;
    }

    /**
     * total is -1 when the server does not give the length.
     */
    final void onProgress(long bytes, long total) {
        this.downloader.broadcastProgress(this.uri, bytes, total);
    }
}
