/*
 * Reads audio tags from an asset file descriptor on a background thread and passes the result to a
 * callback on the main thread. Cancelling drops the callback, and any failure during extraction
 * yields MetadataResult.empty() instead of an exception.
 */
package com.mivorio.dev86290.app221307;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * The MetadataLoadTask extends AsyncTask to extract metadata from
 * an audio file descriptor.
 */
public final class MetadataLoadTask extends AsyncTask<AssetFileDescriptor, Void, MetadataResult> implements MetadataTask {
  /**
   * Set to null by onCancelled, so a cancelled task never reports.
   */
  private MetadataLoadCallback listener;

  public MetadataLoadTask(MetadataLoadCallback listener) {
    this.listener = listener;
  }

  @Override
  protected final MetadataResult doInBackground(AssetFileDescriptor... fileDescriptors) {
    return extractMetadata(fileDescriptors);
  }

  @Override
  protected final void onCancelled() {
    listener = null;
  }

  @Override
  protected final void onPostExecute(MetadataResult result) {
    if(!isCancelled()) {

      if(listener != null) {
        listener.onMetadataLoaded(result);
      }

    }
  }

  /**
   * Only the first descriptor is read. execute needs at least one argument, since an empty array
   * fails on index 0, and a null first descriptor returns the empty result.
   */
  private static MetadataResult extractMetadata(AssetFileDescriptor... descriptors) {
    if(descriptors[0] != null) {
      MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();

      try {
        AssetFileDescriptor descriptor = descriptors[0];

        // The offset and length restrict reading to the asset's own byte range.
        metadataRetriever
            .setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());

        return new MetadataResultBuilder()
            .setTitle(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
            .setArtist((metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null) ? metadataRetriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : metadataRetriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST)).setAlbum(
                metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
            .setYear(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
            .setDuration(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
            .setGenre(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();

      } catch(IllegalArgumentException e) {
        e.printStackTrace();

      } catch(RuntimeException e) {
        e.printStackTrace();

      } finally {
        // Release runs whether extraction returned or threw, so the retriever is freed on every
        // path.
        try {
          metadataRetriever.release();
        } catch(IOException e) {
          e.printStackTrace();
        }
      }
    }

    // Reached after a caught exception or a null descriptor; MetadataResultCallback compares
    // against this result by reference and ignores it.
    return MetadataResult.empty();
  }
}
