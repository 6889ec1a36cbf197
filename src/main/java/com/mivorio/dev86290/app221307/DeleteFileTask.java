/*
 * Deletes one file on a background thread and hands the outcome to a listener back on the main
 * thread.
 */
package com.mivorio.dev86290.app221307;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the file at the given path off the main thread.
 */
final class DeleteFileTask extends AsyncTask<String, Void, Boolean> {
    private final FileDeleteListener listener;

    DeleteFileTask(FileDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected final Boolean doInBackground(String... paths) {
        // Only the first path is used; File.delete returns false, not an exception, when the file
        // is missing or cannot be removed.
        return new File(paths[0]).delete();
    }

    @Override
    protected final void onPostExecute(Boolean deleted) {
        this.listener.onDeleted(deleted);
    }
}
