package com.mivorio.dev86290.app221307;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheSaver results and completes the second half of switchCache, which is loading
 * the pending file.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver
{
	final AudioCacheService service;

	public AudioCacheService$AudioCacheSaverReceiver(final AudioCacheService service) {
		super();
		this.service = service;
	}

	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev86290.app221307.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			final String fileName = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.FILENAME");
			// A broadcast for any file other than savingFile is ignored, because it belongs to a
			// save that was already replaced.
			if (fileName != null && fileName.equals(service.savingFile)) {
				service.broadcastSaved(fileName);
				service.saving = false;
				// savingFile is cleared before startLoad so the state matches a finished save
				// before the next step begins.
				service.savingFile = "";
				if (service.pendingFile != null && service.pendingFile.length() > 0 ){
					service.startLoad(service.pendingFile);
					service.pendingFile = "";
				}
			}
		} else if ("com.mivorio.dev86290.app221307.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			final String fileName = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.FILENAME");
			if (fileName != null && fileName.equals(service.savingFile)) {
				service.broadcastCancelled(fileName);
				service.saving = false;
				service.savingFile = "";
				// The switch goes ahead even after a cancelled or failed save, so unsaved changes
				// to the old cache may be lost.
				if (service.pendingFile != null && service.pendingFile.length() > 0 ){
					service.startLoad(service.pendingFile);
					service.pendingFile = "";
				}
			}
		} else if ("com.mivorio.dev86290.app221307.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			final String fileName = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.FILENAME");
			if (fileName != null && fileName.equals(service.savingFile)) {
				service.broadcastError();
				service.saving = false;
				service.savingFile = "";
				if (service.pendingFile != null && service.pendingFile.length() > 0 ){
					service.startLoad(service.pendingFile);
					service.pendingFile = "";
				}
			}
		}
	}
}
