package com.mivorio.dev86290.app221307;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheLoader results. Only a broadcast for the file named in loadingFile is acted
 * on, so results from a replaced request are ignored.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver
{
	final AudioCacheService service;

	public AudioCacheService$AudioCacheLoaderReceiver(final AudioCacheService service) {
		super();
		this.service = service;
	}

	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev86290.app221307.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			final String fileName = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.FILENAME");
			if (fileName != null && fileName.equals(service.loadingFile)) {
				service.currentFile = fileName;
				// The loaded map replaces the whole store, including any entries added since the
				// load was started.
				service.store = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev86290.app221307.extra.AUDIO_CACHE");
				if (fileName.equals(service.pendingFile))
					service.pendingFile = "";
				// The listener must be attached to the new map, because the old map's listener
				// does not move with it.
				service.store.addListener(new ReceiverCacheListener(this));
				service.broadcastLoaded(fileName);
				service.loading = false;
				// loadingFile is cleared last, so a later load of the same name is not blocked by
				// the check in startLoad.
				service.loadingFile = "";
			}
		} else if ("com.mivorio.dev86290.app221307.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			final String fileName = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.FILENAME");
			if (fileName != null && fileName.equals(service.loadingFile)) {
				service.broadcastCancelled(fileName);
				service.loading = false;
				service.loadingFile = "";
			}
		} else if ("com.mivorio.dev86290.app221307.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			final String fileName = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.FILENAME");
			if (fileName != null && fileName.equals(service.loadingFile)) {
				service.broadcastError();
				service.loading = false;
				service.loadingFile = "";
			}
		}
	}

}
