package com.mivorio.dev86290.app221307;

/**
 * Told by DeleteFileTask, on the main thread, whether the file was deleted.
 */
interface FileDeleteListener {
    /**
     * deleted is false also when the file did not exist.
     */
    void onDeleted(boolean deleted);
}
