/*
 * Runs playlist load, expand and save requests on a background worker and also takes cancel
 * requests. It records its progress as a status name in shared preferences and reports each
 * outcome by broadcast. A load reads a stored playlist and accepts it only if its lastChecked time
 * is recent enough. An expand builds a larger playlist from the incoming one plus four resource
 * string arrays, and may save the result. Cancel arrives through onStartCommand on the main
 * thread, so the volatile fields are shared between that thread and the worker that is handling an
 * earlier request.
 */
package com.mivorio.dev86290.app221307;

import android.app.Activity;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast3030_PlaylistManager extends IntentService {
	/**
	 * Mirrors the STATUS value held in shared preferences; setStatus updates both, and the STATUS
	 * extra of error and not-loaded broadcasts reads it.
	 */
	private volatile ErrorKind status = ErrorKind.UNKNOWN;
	/**
	 * Replaced on every load or save, so a cancel from the main thread reaches the store the
	 * worker is currently using.
	 */
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistExpander expander;
	/**
	 * The only assignment sets it to true, so once a cancel arrives, later loads and expands in
	 * this service instance report cancellation.
	 */
	private volatile boolean cancelled;
	
	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Podcast3030_PlaylistManager() { super("Podcast3030_PlaylistManager"); }
	
	/**
	 * Returns a playlist only when the file loads and is fresh, otherwise null with the status
	 * explaining why. Example with the default one-day limit of 86400000: a lastChecked two days
	 * old gives a diff of 172800000, which exceeds the limit, so the status is STALE. A
	 * lastChecked in the future gives a negative diff, which is also STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist loadedPlaylist = null;
		
		playlistStore = new PlaylistStore();
		
		if (playlistStore != null) {
			try {
				// The time is taken before loading, so time spent reading the file is not counted
				// toward the age.
				long millisNow = System.currentTimeMillis();
				playlistStore.load(this, filename);
				// A cancelled or errored store sets no new status here and returns null, so the
				// caller still sees LOADING unless it checks cancellation.
				if (!playlistStore.isCancelled() && (playlistStore.state != TaskState.ERROR)) {
					long diffMillis = millisNow - playlistStore.lastChecked;
					
					// Unless maxAgeMillis is specified as 0 or less, a lastChecked value that
					// does not lie in the range 0 to maxAgeMillis is treated as STALE.
					if ((maxAgeMillis <= 0) || ((diffMillis >= 0) && (diffMillis <= maxAgeMillis))) {
						// Initialise the result with the loaded playlist store
						loadedPlaylist = new Playlist(playlistStore, this);
						setStatus(ErrorKind.FRESH);
					} else {
						setStatus(ErrorKind.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// This catch must come before the IOException one because FileNotFoundException is
				// a subclass of it.
				setStatus(ErrorKind.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(ErrorKind.ERROR_LOADING);
			} 
		}
		
		return loadedPlaylist;
	}
	
	/**
	 * Success sets SAVED and sends PLAYLIST_SAVED. A null playlist, a null or empty filename, or
	 * any IOException falls through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			setStatus(ErrorKind.SAVING);
			playlistStore = new PlaylistStore(playlist);
			try {
				if (playlistStore != null) {
					PlaylistStore store = playlistStore;
					// The RUNNING, DONE and ERROR states are what onDestroy and onStartCommand
					// inspect when deciding whether to cancel.
					store.state = TaskState.RUNNING;
					DataOutputStream stream = null;
					try {
						stream = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, Activity.MODE_PRIVATE)));
						store.write(stream);
						store.state = TaskState.DONE;
					} catch (IOException e) {
						store.state = TaskState.ERROR;
						// Rethrown so the outer catch skips the success broadcast and reaches the
						// error tail.
						throw e;
					} finally {
						if (stream != null) {
							try {
								// Close sits in a nested finally so the stream is closed even if
								// flushing the buffer throws; either failure takes the error path.
								stream.flush();
							} finally {
								stream.close();
							}
						}
					}
					
					setStatus(ErrorKind.SAVED);

					// Broadcast completion
					Intent results = new Intent();
					results.setAction("com.mivorio.dev86290.app221307.Podcast3030.PlaylistManager.broadcast.PLAYLIST_SAVED");
					results.addCategory(Intent.CATEGORY_DEFAULT);
			        results.putExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.FILENAME", filename);
			        sendBroadcast(results);
				}
				// Returning here keeps a successful save from also reporting ERROR_SAVING.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		setStatus(ErrorKind.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * commit writes synchronously, so the new status is stored before the worker goes on to
	 * broadcast.
	 */
	private void setStatus(ErrorKind status) {
		this.status = status;
		
		// Update the status in shared preferences
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev86290.app221307.Podcast3030.PlaylistManager", Activity.MODE_PRIVATE);
		if (prefs != null) {
			Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("STATUS", status.name());
				prefsEditor.commit();
			}
		}		
	}
	
	/**
	 * STATUS carries the current status, so callers set the status first; the filename and id
	 * extras are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		// Broadcast the error status
		Intent results = new Intent();
		results.setAction("com.mivorio.dev86290.app221307.Podcast3030.PlaylistManager.broadcast.ERROR");
		results.addCategory(Intent.CATEGORY_DEFAULT);
        results.putExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) results.putExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null) results.putExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(results);		
	}
	
	static boolean isExpanding(ContextWrapper ctx) { return (getStatus(ctx) == ErrorKind.EXPANDING); }
	
	static boolean isLoading(ContextWrapper ctx) { 
		ErrorKind status = getStatus(ctx);
		// EXPANDING counts as loading here and as saving in isSaving.
		return ((status == ErrorKind.LOADING) || (status == ErrorKind.EXPANDING)); 
	}
	
	static boolean isSaving(ContextWrapper ctx) { 
		ErrorKind status = getStatus(ctx);
		return ((status == ErrorKind.SAVING) || (status == ErrorKind.EXPANDING)); 
	}
	
	/**
	 * Falls back to UNKNOWN when the preferences hold no STATUS key.
	 */
	private static ErrorKind getStatus(ContextWrapper ctx) {
		ErrorKind status = ErrorKind.UNKNOWN;
		
		SharedPreferences prefs = ctx.getSharedPreferences("com.mivorio.dev86290.app221307.Podcast3030.PlaylistManager", Activity.MODE_PRIVATE);
		if ((prefs != null) && prefs.contains("STATUS")) {
			status = ErrorKind.valueOf(prefs.getString("STATUS", ErrorKind.UNKNOWN.name()));
		}
		
		return status;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		
		// A store is not marked cancelled while a save is under way, so a write in progress is
		// left to finish.
		if ((status != ErrorKind.SAVING) && 
			(playlistStore != null) && 
			((playlistStore.state == TaskState.PENDING) || (playlistStore.state == TaskState.RUNNING))) 
		{
			playlistStore.state = TaskState.CANCELLED;
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev86290.app221307.Podcast3030.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(ErrorKind.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.FILENAME");
				// Without the extra, a stored playlist older than one day counts as stale.
				final long maxAgeMillis = intent.getLongExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				
				// If there is a filename to load from then attempt to load it
				if ((filename != null) && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);

					// If it has been cancelled then abort. Broadcast an error as feedback
					if (cancelled || 
							(playlistStore != null && playlistStore.isCancelled()) ||
							(expander != null && expander.isCancelled())) 
					{
						setStatus(ErrorKind.CANCELLED_LOADING);
						broadcastError(filename, null);
					
					// If the playlist loaded properly and it is still within the maximum age then create a broadcast containing the loaded playlist
					} else if (playlist != null) {
						if (playlist != null) {
							// Broadcast the loaded playlist
							Intent results = new Intent();
							results.setAction("com.mivorio.dev86290.app221307.Podcast3030.PlaylistManager.broadcast.PLAYLIST_LOADED");
							results.addCategory(Intent.CATEGORY_DEFAULT);
							results.putExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.PLAYLIST", playlist);
							results.putExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(results);
						}
					
					// Otherwise, pass an intent back to say it didn't succeed
					} else {
						// Broadcast the error
						Intent results = new Intent();
						results.setAction("com.mivorio.dev86290.app221307.Podcast3030.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						results.addCategory(Intent.CATEGORY_DEFAULT);
						results.putExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.STATUS", status.name());	
						results.putExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(results);
					}
				} else {
					setStatus(ErrorKind.ERROR_LOADING);
					broadcastError(filename, null);
				}
				
			} else if ("com.mivorio.dev86290.app221307.Podcast3030.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(ErrorKind.EXPANDING);
				Playlist playlist = intent.getParcelableExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.PLAYLIST");
				Playlist expandedPlaylist = null;
				
				if (playlist != null) {
					final String unexpandedPlaylistId = playlist.getId();
					// Each missing resource id defaults to 0 and is passed unchanged to
					// getStringArray.
					final int filesResId = intent.getIntExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.FILENAME");
					// An empty filename disables saving. A null filename with the flag set still
					// yields true; savePlaylist then rejects it with ERROR_SAVING.
					final boolean shouldSave = !"".equals(filename) && 
							intent.getBooleanExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
			
					// If this thread has been cancelled then skip processing straight to the end and broadcast a cancelled message
					if (cancelled) {
						setStatus(ErrorKind.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
						
					// Otherwise try and expand the playlist
					} else if (playlist != null) {
						Resources resources = getResources();
						
						if (resources != null) {
							// Expand the playlist
							expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
							if (expander != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								
								// The builder gathers the playlist's own fields and tracks
								// together with the four parallel resource arrays, and expand
								// returns the combined playlist.
								expandedPlaylist = expander
										.withDescription(playlist.getDescription())
										.with(playlist.getImageUrl())
										.with(playlist.getLink())
										.with(playlist.getTracks())
										.with(files, titles, descriptions, trackTypes)
										.expand();								
							}
						}
					}
						
					// If the expander was cancelled then report it
					if (expander != null && expander.isCancelled()) {
						
						setStatus(ErrorKind.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylistId);
						
					// If it is completely successful then broadcast the expanded playlist, optionally store it and exit
					} else if (expandedPlaylist != null) {
						// The expanded playlist is broadcast before any save, and the save then
						// moves the status on to SAVING and SAVED or ERROR_SAVING.
						setStatus(ErrorKind.EXPANDED);
						
						if (expandedPlaylist != null) {
							// Broadcast the expanded playlist
							Intent results = new Intent();
							results.setAction("com.mivorio.dev86290.app221307.Podcast3030.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							results.addCategory(Intent.CATEGORY_DEFAULT);
							results.putExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.PLAYLIST", expandedPlaylist);
					        results.putExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(results);				        
						}
						
						if (shouldSave) {
							savePlaylist(expandedPlaylist, filename);
						} 
					// Otherwise, pass an intent back to say it didn't succeed
					} else {
						setStatus(ErrorKind.ERROR_EXPANDING);
						broadcastError(null, unexpandedPlaylistId);
					}
				} else {
					// With no playlist extra, there is no id to report.
					setStatus(ErrorKind.ERROR_EXPANDING);
					broadcastError(null, null);					
				}
			} else if ("com.mivorio.dev86290.app221307.Podcast3030.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(ErrorKind.SAVING);
				Playlist playlist = intent.getParcelableExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.PLAYLIST");
				final String filename = intent.getStringExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.FILENAME");
				// savePlaylist sets SAVING again and reports its own success or error.
				savePlaylist(playlist, filename);

			} else if ("com.mivorio.dev86290.app221307.Podcast3030.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev86290.app221307.Podcast3030.PlaylistManager.action.CANCEL".equals(action)) {
				// Flag it as cancelled and prevent all pending and running stores from operating
				// by setting them to cancelled state
				cancelled = true;
				if (playlistStore != null) {
					playlistStore.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				
				// The CANCEL intent is still passed to super and queued, but onHandleIntent does
				// nothing for it.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
