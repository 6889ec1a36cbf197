package com.mivorio.dev86290.app221307;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Maps FileDownloader broadcasts onto cache states, only for URIs that the store already has as
 * keys.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver
{
	final AudioCacheService service;

	public AudioCacheService$FileDownloaderReceiver(final AudioCacheService service) {
		super();
		this.service = service;
	}

	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev86290.app221307.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			final String fromUri = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.FROM_URI");
			// Assumes store is non-null, which holds only while the receiver is registered, since
			// it is unregistered in onDestroy before store is set to null.
			if (fromUri != null && fromUri.length() > 0 && service.store.hasKey(fromUri)) {
				final String toPath = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.TO_PATH");
				service.store.putItem(fromUri, CacheState.DOWNLOADING);
				service.broadcastDownloading(fromUri, toPath);
			}
		}
		// This is a plain if rather than else-if; the action cannot match both branches, so the
		// result is the same.
		if ("com.mivorio.dev86290.app221307.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			final String fromUri = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && service.store.hasKey(fromUri)) {
				final String toPath = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.TO_PATH");
				// The flag is set first, so that later download calls treat the file as cached and
				// do not fetch it again.
				service.store.putBoolean(fromUri, true);
				service.store.putItem(fromUri, CacheState.DOWNLOADED);
				final boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app221307.extra.AUTOPLAY", false);
				service.broadcastDownloaded(fromUri, toPath, autoplay);
			}
		} else if ("com.mivorio.dev86290.app221307.FileDownloader.broadcast.CANCELLED".equals(action)) {
			final String fromUri = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && service.store.hasKey(fromUri))
				service.store.putItem(fromUri, CacheState.CANCELLED);
		} else if ("com.mivorio.dev86290.app221307.FileDownloader.broadcast.ERROR".equals(action)) {
			final String fromUri = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && service.store.hasKey(fromUri)) {
				service.store.putItem(fromUri, CacheState.ERROR);
				final String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.ERROR_MESSAGE");
				if (errorMessage != null && errorMessage.length() > 0) {
					// The message is passed in the FILE extra, and the URI itself is not included.
					service.broadcastFileError(errorMessage);
				} else {
					service.broadcastError();
				}
			}
		}
	}

}
