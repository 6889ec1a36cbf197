/*
 * Runs an Android service that keeps a key-value cache of audio files downloaded from URIs, and
 * drives three helper services: a file downloader, a cache saver and a cache loader. Requests come
 * in as onStartCommand actions or through the binder from onBind, and each request updates the
 * per-URI state in the store and starts a helper with an intent. Helpers report back through
 * broadcasts, which three nested receivers registered in onCreate handle: they update the store
 * and the saving and loading fields, then send AudioCache broadcasts. A cache switch runs in
 * order: the current store is saved, and only after that save is reported does the pending file
 * get loaded, replacing the whole store.
 */
package com.mivorio.dev86290.app221307;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements CacheStore by delegating to the store field, so every accessor returns a fallback
 * (-1, false, "", CacheItem.empty() or CacheState.NONE) while store is null, which it is after
 * onDestroy.
 */
public class AudioCacheService extends Service implements CacheStore
{
	/**
	 * True from startSave until the saver receiver handles a result for savingFile.
	 */
	boolean saving;
	boolean loading;
	/**
	 * File of the save in flight; startSave refuses to start a second save of the same name while
	 * this holds it.
	 */
	String savingFile;
	String loadingFile;
	CacheStore store;
	CacheListener listener;
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	/**
	 * File whose contents are in store; set only when the loader reports LOADED.
	 */
	String currentFile;
	/**
	 * File to load once the save in flight finishes, is cancelled or fails; empty means none.
	 */
	String pendingFile;
	private final Handler handler;

	public AudioCacheService()
	{
		super();
		this.currentFile = "";
		this.pendingFile = "";
		// onCreate keeps this map unless it is null or the EMPTY sentinel.
		this.store = new AudioCacheMap();
		this.handler = new Handler();
	}

	@Override
	public final int getInt(final String key)
	{
		return this.store != null ? this.store.getInt(key) : -1;
	}

	@Override
	public final boolean hasKey(final String key)
	{
		return this.store != null ? this.store.hasKey(key) : false;
	}

	@Override
	public final boolean isFlagged(final String key)
	{
		return this.store != null ? this.store.isFlagged(key) : false;
	}

	@Override
	public final String getPath(final String key)
	{
		return this.store != null ? this.store.getPath(key) : "";
	}

	@Override
	public final String getStoreId()
	{
		return this.store != null ? this.store.getStoreId() : "";
	}

	@Override
	public final CacheItem getCacheItem(final String key)
	{
		return this.store != null ? this.store.getCacheItem(key) : CacheItem.empty();
	}

	@Override
	public final String getAlias(final String key)
	{
		return this.store != null ? this.store.getAlias(key) : "";
	}

	@Override
	public final CacheState getItem(final String key)
	{
		return this.store != null ? this.store.getItem(key) : CacheState.NONE;
	}

	/**
	 * Holds a single listener; a second call replaces the first rather than adding to it.
	 */
	@Override
	public final void addListener(final CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public final String getString(final String key)
	{
		return this.store != null ? this.store.getString(key) : "";
	}

	@Override
	public final void putInt(final String key, final int i)
	{
		if (this.store != null)
			this.store.putInt(key, i);
	}

	@Override
	public final void putItemWithIndex(final String key, final int index, final CacheState state)
	{
		if (this.store != null)
			this.store.putItemWithIndex(key, index, state);
	}

	@Override
	public final void putItem(final String key, final CacheState state)
	{
		if (this.store != null)
			this.store.putItem(key, state);
	}

	@Override
	public final void putString(final String key, final String value)
	{
		if (this.store != null)
			this.store.putString(key, value);
	}

	@Override
	public final void putBoolean(final String key, final boolean flagged)
	{
		if (this.store != null)
			this.store.putBoolean(key, flagged);
	}

	/**
	 * Returns true when the file is already cached or a download was queued, and false for a
	 * missing store, an empty URI, or no connectivity.
	 */
	public final boolean download(final String fromUri, final boolean overwrite, final boolean autoPlay)
	{
		if (this.store != null && fromUri != null && fromUri.length() > 0)
		{
			// The cache short-circuit applies only when overwrite is false, the URI is flagged as
			// stored, and the recorded file still exists. If the file was removed from disk,
			// control falls through to a fresh download.
			if (!overwrite && this.store.isFlagged(fromUri))
			{
				final String toPath = this.store.getString(fromUri);
				if (new File(toPath).exists())
				{
					this.store.putItem(fromUri, CacheState.READY);

					final Intent intent = new Intent();
					intent.setAction("com.mivorio.dev86290.app221307.AudioCache.broadcast.ALREADY_IN_CACHE");
					intent.addCategory("android.intent.category.DEFAULT");
					intent.putExtra("com.mivorio.dev86290.app221307.extra.FROM_URI", fromUri);
					intent.putExtra("com.mivorio.dev86290.app221307.extra.TO_PATH", toPath);
					intent.putExtra("com.mivorio.dev86290.app221307.extra.AUTOPLAY", autoPlay);
					this.sendBroadcast(intent);
					return true;
				}
			}
			// Checked before any state change, so an offline request leaves the item in its
			// previous state.
			if (!ConnectivityUtils.isAvailable(this))
				return false;
			this.store.putItem(fromUri, CacheState.QUEUED);
			// Creates the store's directory so the downloader can write into it.
			new File(this.store.getStoreId()).mkdirs();
			final String toPath = this.store.getAlias(fromUri);
			// Records the alias path under the URI key; delete and the cache short-circuit above
			// later read the target path back from this entry.
			this.store.putString(fromUri, toPath);
			final Intent downloaderIntent = new Intent(this, FileDownloader.class);
			downloaderIntent.putExtra("com.mivorio.dev86290.app221307.extra.FROM_URI", fromUri);
			downloaderIntent.putExtra("com.mivorio.dev86290.app221307.extra.TO_PATH", this.store.getString(fromUri));
			downloaderIntent.putExtra("com.mivorio.dev86290.app221307.extra.ACCEPT_HEADER", "audio/*");
			downloaderIntent.putExtra("com.mivorio.dev86290.app221307.extra.AUTOPLAY", autoPlay);
			// The downloader always gets false here; overwrite only decides whether the cached
			// copy is reused.
			downloaderIntent.putExtra("com.mivorio.dev86290.app221307.extra.OVERWRITE", false);
			final ArrayList<String> exclude = new ArrayList<>();
			exclude.add("text/html");
			downloaderIntent.putStringArrayListExtra("com.mivorio.dev86290.app221307.extra.UNACCEPTABLE_MIME_TYPES", exclude);
			this.startService(downloaderIntent);
			return true;
		}
		return false;
	}

	/**
	 * Sends a cancel only while the item is DOWNLOADING. A QUEUED item is left alone, and the
	 * outcome arrives later as a CANCELLED broadcast.
	 */
	public final void cancel(final String fromUri)
	{
		if (this.store != null && fromUri != null && fromUri.length() > 0)
		{
			final CacheState state = this.store.getItem(fromUri);
			if (state == CacheState.DOWNLOADING)
			{
				final Intent intent = new Intent("com.mivorio.dev86290.app221307.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
				intent.putExtra("com.mivorio.dev86290.app221307.extra.FROM_URI", fromUri);
				this.startService(intent);
			}
		}
	}

	/**
	 * Returns true once an online, flagged item has been handled, even when its recorded path is
	 * empty. The real removal runs asynchronously in DeleteFileTask, and FileDeleteCallback
	 * handles the result.
	 */
	public final boolean delete(final String fromUri)
	{
		if (this.store != null && fromUri != null && fromUri.length() > 0)
		{
			if (ConnectivityUtils.isAvailable(this))
			{
				if (this.store.isFlagged(fromUri))
				{
					final String toPath = this.store.getString(fromUri);
					if (toPath != null && toPath.length() > 0)
					{
						final File f = new File(toPath);
						if (f.exists())
						{
							final DeleteFileTask task = new DeleteFileTask(new FileDeleteCallback(this, fromUri, toPath));
							task.execute(toPath);
						}
						else
						{
							// With the file already gone, the flag is cleared and the state set to
							// READY straight away, without starting a task.
							this.store.putBoolean(fromUri, false);
							this.store.putItem(fromUri, CacheState.READY);
						}
					}
					return true;
				}
			}
		}
		return false;
	}

	// Saves the current cache first; the saver receiver then loads the pending file.
	public final void switchCache(final String filename)
	{
		if (filename != null && filename.length() > 0)
		{
			// With no cache loaded yet, nothing needs saving, so the load starts at once.
			if (this.currentFile == null || this.currentFile.length() == 0)
				this.startLoad(filename);
			else if (!filename.equals(this.currentFile))
			{
				// Example: with currentFile "a.dat", switchCache("b.dat") sets pendingFile "b.dat"
				// and saves "a.dat". The SAVED broadcast for "a.dat" then starts the load of
				// "b.dat", and LOADED makes "b.dat" current.
				this.pendingFile = filename;
				this.startSave(this.currentFile);
			}
			else
				this.pendingFile = "";
		}
	}

	public IBinder onBind(Intent intent)
	{
		return new ServiceBinder(this);
	}

	public void onCreate()
	{
		// Recreates the store after an earlier onDestroy nulled it, or when it holds the EMPTY
		// sentinel, then attaches the listener that reacts to store changes.
		if (this.store == null || this.store == AudioCacheMap.EMPTY)
			this.store = new AudioCacheMap();
		this.store.addListener(new ServiceCacheListener(this));
		// Each receiver is registered only while its field is null, which avoids registering it
		// twice.
		if (this.downloaderReceiver == null)
		{
			final IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app221307.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev86290.app221307.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev86290.app221307.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev86290.app221307.FileDownloader.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.downloaderReceiver = new FileDownloaderReceiver(this);
			if (this.downloaderReceiver != null) {
				this.registerAppReceiver(this.downloaderReceiver, filter);
			}
		}
		if (this.saverReceiver == null)
		{
			final IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app221307.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.mivorio.dev86290.app221307.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev86290.app221307.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.saverReceiver = new AudioCacheSaverReceiver(this);
			if (this.saverReceiver != null) {
				this.registerAppReceiver(this.saverReceiver, filter);
				// Saving state is reset only when the receiver is freshly registered.
				this.saving = false;
				this.savingFile = "";
			}
		}
		if (this.loaderReceiver == null)
		{
			final IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app221307.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.mivorio.dev86290.app221307.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev86290.app221307.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.loaderReceiver = new AudioCacheLoaderReceiver(this);
			if (this.loaderReceiver != null) {
				this.registerAppReceiver(this.loaderReceiver, filter);
				this.loading = false;
				this.loadingFile = "";
			}
		}
	}

	private void registerAppReceiver(final BroadcastReceiver receiver, final IntentFilter filter)
	{
		// From API 33 the flag-taking overload marks the receiver not exported, so it gets
		// broadcasts only from this app; older releases use the plain overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			this.registerReceiver(receiver, filter);
	}

	/**
	 * Unregisters the receivers first, so results of the final save below are not handled by this
	 * instance.
	 */
	public void onDestroy()
	{
		if (this.downloaderReceiver != null)
		{
			this.unregisterReceiver(this.downloaderReceiver);
			this.downloaderReceiver = null;
		}
		if (this.saverReceiver != null)
		{
			this.unregisterReceiver(this.saverReceiver);
			this.saverReceiver = null;
			this.saving = false;
			this.savingFile = "";
		}
		if (this.loaderReceiver != null)
		{
			this.unregisterReceiver(this.loaderReceiver);
			this.loaderReceiver = null;
			this.loading = false;
			this.loadingFile = "";
		}
		// Must run before store is set to null, because startSave does nothing without a store.
		// savingFile was just cleared, so the guard does not block a save of the same name.
		this.startSave(this.currentFile);
		if (this.store != null)
			this.store.addListener(null);
		this.store = null;
	}

	/**
	 * Every path returns 2, the value of Service.START_NOT_STICKY, so the system does not recreate
	 * the service with a null intent after killing it.
	 */
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		final String action = intent.getAction();
		if (action.equals("com.mivorio.dev86290.app221307.AudioCache.action.START"))
			return 2;
		if (action.equals("com.mivorio.dev86290.app221307.AudioCache.action.SAVE_CACHE"))
		{
			String filename = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.FILENAME");
			if (filename == null || filename.length() == 0)
				filename = "com.mivorio.dev86290.app221307_cache.dat";
			this.startSave(filename);
			return 2;
		}
		if (action.equals("com.mivorio.dev86290.app221307.AudioCache.action.LOAD_CACHE"))
		{
			String filename = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.FILENAME");
			if (filename == null || filename.length() == 0)
				filename = "com.mivorio.dev86290.app221307_cache.dat";
			this.startLoad(filename);
			return 2;
		}
		// SET_ITEM is accepted but changes nothing.
		if (action.equals("com.mivorio.dev86290.app221307.AudioCache.action.SET_ITEM"))
		{
		}
		else if (action.equals("com.mivorio.dev86290.app221307.AudioCache.action.DOWNLOAD"))
			this.download(intent.getStringExtra("com.mivorio.dev86290.app221307.extra.FROM_URI"), intent.getBooleanExtra("com.mivorio.dev86290.app221307.extra.OVERWRITE", false), intent.getBooleanExtra("com.mivorio.dev86290.app221307.extra.AUTOPLAY", false));
		else if (action.equals("com.mivorio.dev86290.app221307.AudioCache.action.DELETE"))
			this.delete(intent.getStringExtra("com.mivorio.dev86290.app221307.extra.FROM_URI"));
		return 2;
	}

	public boolean onUnbind(Intent intent)
	{
		// Returning true makes the system call onRebind on later binds.
		return true;
	}

	/**
	 * A request for a different file while a save is in flight overwrites savingFile, so the saver
	 * receiver then accepts only the newer file's result.
	 */
	final void startSave(final String filename)
	{
		if (filename != null && filename.length() > 0 && this.store != null && !filename.equals(this.savingFile))
		{
			final Intent intent = new Intent(this, AudioCacheSaver.class);
			// The store travels as a parcelable extra; the cast throws ClassCastException if the
			// store is any CacheStore other than AudioCacheMap.
			intent.putExtra("com.mivorio.dev86290.app221307.extra.AUDIO_CACHE", (AudioCacheMap)this.store);
			intent.putExtra("com.mivorio.dev86290.app221307.extra.FILENAME", filename);
			this.saving = true;
			this.savingFile = filename;
			this.startService(intent);
		}
	}

	/**
	 * The store is not replaced here. That happens only when the loader receiver gets LOADED for
	 * loadingFile, and until then lookups still use the old cache.
	 */
	final void startLoad(final String filename)
	{
		if (filename != null && filename.length() > 0 && this.store != null && !filename.equals(this.loadingFile))
		{
			final Intent intent = new Intent(this, AudioCacheLoader.class);
			intent.putExtra("com.mivorio.dev86290.app221307.extra.FILENAME", filename);
			this.loading = true;
			this.loadingFile = filename;
			this.startService(intent);
			// Clears the pending switch when it is the file now loading, so the saver receiver
			// does not load it a second time.
			if (filename.equals(this.pendingFile))
				this.pendingFile = "";
		}
	}

	/**
	 * Each broadcast sets the DEFAULT category along with its action, matching filters of the kind
	 * this service builds in onCreate.
	 */
	final void broadcastDownloaded(final String fromUri, final String toPath, final boolean autoPlay)
	{
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app221307.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.mivorio.dev86290.app221307.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev86290.app221307.extra.TO_PATH", toPath);
		intent.putExtra("com.mivorio.dev86290.app221307.extra.AUTOPLAY", autoPlay);
		this.sendBroadcast(intent);
	}

	final void broadcastDownloading(final String fromUri, final String toPath)
	{
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app221307.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.mivorio.dev86290.app221307.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev86290.app221307.extra.TO_PATH", toPath);
		this.sendBroadcast(intent);
	}

	/**
	 * Sends the state as its enum name, so a receiver must turn it back with CacheState.valueOf.
	 */
	final void broadcastStatusChange(final String key, final CacheState status)
	{
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app221307.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.mivorio.dev86290.app221307.extra.STATUS", status.name());
		intent.putExtra("com.mivorio.dev86290.app221307.extra.FILE", key);
		this.sendBroadcast(intent);
	}

	final void broadcastDeleted(final String fromUri, final String toPath)
	{
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app221307.AudioCache.broadcast.DELETED");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.mivorio.dev86290.app221307.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev86290.app221307.extra.TO_PATH", toPath);
		this.sendBroadcast(intent);
	}

	final void broadcastFileError(final String fileName)
	{
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app221307.AudioCache.broadcast.ERROR");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.mivorio.dev86290.app221307.extra.FILE", fileName);
		this.sendBroadcast(intent);
	}

	/**
	 * Same ERROR action as broadcastFileError, but with an empty FILE extra.
	 */
	final void broadcastError()
	{
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app221307.AudioCache.broadcast.ERROR");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.mivorio.dev86290.app221307.extra.FILE", "");
		this.sendBroadcast(intent);
	}

	/**
	 * Only this variant adds the ERROR_MESSAGE extra.
	 */
	final void broadcastErrorWithMessage(final String fileName, final String message)
	{
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app221307.AudioCache.broadcast.ERROR");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.mivorio.dev86290.app221307.extra.ERROR_MESSAGE", message);
		intent.putExtra("com.mivorio.dev86290.app221307.extra.FILE", fileName);
		this.sendBroadcast(intent);
	}

	final void broadcastCancelled(final String fileName)
	{
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app221307.AudioCache.broadcast.CANCELLED");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.mivorio.dev86290.app221307.extra.FILENAME", fileName);
		this.sendBroadcast(intent);
	}

	final void broadcastSaved(final String fileName)
	{
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app221307.AudioCache.broadcast.SAVED");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.mivorio.dev86290.app221307.extra.FILENAME", fileName);
		this.sendBroadcast(intent);
	}

	final void broadcastLoaded(final String fileName)
	{
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app221307.AudioCache.broadcast.LOADED");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.mivorio.dev86290.app221307.extra.FILENAME", fileName);
		this.sendBroadcast(intent);
	}

	/**
	 * Each branch ignores a URI the current store does not hold, so a report for an item from a
	 * store that was since replaced by a load is dropped.
	 */
	public static class FileDownloaderReceiver extends BroadcastReceiver
	{
		final AudioCacheService service;

		public FileDownloaderReceiver(final AudioCacheService service) {
			super();
			this.service = service;
		}

		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			// This test stands apart from the else-if chain below; since a broadcast has one
			// action, at most one branch runs.
			if ("com.mivorio.dev86290.app221307.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				final String fromUri = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && service.store.hasKey(fromUri)) {
					final String toPath = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.TO_PATH");
					service.store.putItem(fromUri, CacheState.DOWNLOADING);
					service.broadcastDownloading(fromUri, toPath);
				}
			}
			if ("com.mivorio.dev86290.app221307.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				final String fromUri = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && service.store.hasKey(fromUri)) {
					final String toPath = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.TO_PATH");
					// Setting the flag is what lets download reuse the file and lets delete remove
					// it.
					service.store.putBoolean(fromUri, true);
					service.store.putItem(fromUri, CacheState.DOWNLOADED);
					final boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app221307.extra.AUTOPLAY", false);
					service.broadcastDownloaded(fromUri, toPath, autoplay);
				}
			} else if ("com.mivorio.dev86290.app221307.FileDownloader.broadcast.CANCELLED".equals(action)) {
				final String fromUri = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.FROM_URI");
				// A cancel only updates the state; no AudioCache broadcast is sent.
				if (fromUri != null && fromUri.length() > 0 && service.store.hasKey(fromUri))
					service.store.putItem(fromUri, CacheState.CANCELLED);
			} else if ("com.mivorio.dev86290.app221307.FileDownloader.broadcast.ERROR".equals(action)) {
				final String fromUri = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && service.store.hasKey(fromUri)) {
					service.store.putItem(fromUri, CacheState.ERROR);
					final String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.ERROR_MESSAGE");
					// With a message, the message text is forwarded; otherwise the generic error
					// broadcast is sent.
					if (errorMessage != null && errorMessage.length() > 0) {
						service.broadcastFileError(errorMessage);
					} else {
						service.broadcastError();
					}
				}
			}
		}
	}

	/**
	 * Accepts results only for savingFile. SAVED, CANCELLED and ERROR all clear the saving state
	 * and start any pending load, so a switch still goes ahead after a failed or cancelled save.
	 */
	public static class AudioCacheSaverReceiver extends BroadcastReceiver
	{
		final AudioCacheService service;

		public AudioCacheSaverReceiver(final AudioCacheService service) {
			super();
			this.service = service;
		}

		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev86290.app221307.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				final String fileName = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.FILENAME");
				if (fileName != null && fileName.equals(service.savingFile)) {
					service.broadcastSaved(fileName);
					service.saving = false;
					service.savingFile = "";
					if (service.pendingFile != null && service.pendingFile.length() > 0 ){
						service.startLoad(service.pendingFile);
						// startLoad already clears pendingFile when it starts that load; this line
						// also clears it when startLoad declined, for example because the same
						// file is already loading.
						service.pendingFile = "";
					}
				}
			} else if ("com.mivorio.dev86290.app221307.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				final String fileName = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.FILENAME");
				if (fileName != null && fileName.equals(service.savingFile)) {
					service.broadcastCancelled(fileName);
					service.saving = false;
					service.savingFile = "";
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

	/**
	 * Accepts results only for loadingFile; CANCELLED and ERROR leave currentFile and store
	 * unchanged.
	 */
	public static class AudioCacheLoaderReceiver extends BroadcastReceiver
	{
		final AudioCacheService service;

		public AudioCacheLoaderReceiver(final AudioCacheService service) {
			super();
			this.service = service;
		}

		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev86290.app221307.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				final String fileName = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.FILENAME");
				if (fileName != null && fileName.equals(service.loadingFile)) {
					service.currentFile = fileName;
					// Replaces the whole store with the map parcelled back by the loader.
					service.store = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev86290.app221307.extra.AUDIO_CACHE");
					if (fileName.equals(service.pendingFile))
						service.pendingFile = "";
					// The new map has no listener of its own, so one is attached here before the
					// LOADED broadcast goes out.
					service.store.addListener(new ReceiverCacheListener(this));
					service.broadcastLoaded(fileName);
					service.loading = false;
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
}
