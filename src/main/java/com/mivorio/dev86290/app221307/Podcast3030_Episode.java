package com.mivorio.dev86290.app221307;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

/**
 * One episode of the podcast: its title, date, description and position, with play, pause and
 * download controls. It is opened with the extras TRACK_INDEX and PLAYLIST, and binds the audio
 * and audio cache services itself.
 */
public class Podcast3030_Episode extends SherlockActivity {
    Playlist playlist;
    int currentTrack;
    AudioService audioService;
    boolean audioBound;
    AudioCacheService cacheService;
    boolean cacheBound;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView statusView;
    /**
     * The blink phase of the time view; BlinkRunnable flips it.
     */
    boolean trackChanging;
    /**
     * The preferred way to play an episode that is not downloaded yet.
     */
    PlaybackMode playbackSource;
    /**
     * Created with the activity, so it runs on the activity's thread.
     */
    final Handler handler;
    Runnable positionUpdater;
    private final Runnable blinker;
    private final ServiceConnection playbackConnection;
    private final ServiceConnection cacheConnection;
    AudioCacheServiceReceiver audioCacheReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    MenuItem downloadItem;
    MenuItem cancelDownloadItem;
    MenuItem deleteItem;

    public Podcast3030_Episode() {
        this.playbackSource = PlaybackMode.STREAM;
        this.handler = new Handler();
        this.positionUpdater = new ProgressUpdateRunnable(this);
        // The blinker loops until stopTicker removes it from the handler.
        this.blinker = new BlinkLoop(new BlinkRunnable(this));
        this.playbackConnection = new PlaybackServiceConnection(this);
        this.cacheConnection = new CacheServiceConnection(this);
    }

    /**
     * Runs BlinkRunnable every half second until it is removed from the handler.
     */
    private final class BlinkLoop implements Runnable {
        private final Runnable blink;

        BlinkLoop(Runnable blink) {
            this.blink = blink;
        }

        @Override
        public final void run() {
            this.blink.run();
            // Reposts itself every 500 ms. Only removeCallbacks on the handler ends it.
            handler.postDelayed(this, 500);
        }
    }

    /**
     * Refreshes the shown state and the download menu on every cache broadcast, plays a download
     * of this episode that asked for it, and tells of its deletion.
     */
    static final class AudioCacheServiceReceiver extends BroadcastReceiver {
        final Podcast3030_Episode episode;

        AudioCacheServiceReceiver(Podcast3030_Episode episode) {
            this.episode = episode;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Read on each broadcast, since the shown track can change.
            String file = this.episode.getCurrentFile();
            if ("com.mivorio.dev86290.app221307.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev86290.app221307.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                // Only a download of this episode that asked to autoplay starts playback. Other
                // downloads only refresh the state.
                if (file.equals(intent.getStringExtra("com.mivorio.dev86290.app221307.extra.FROM_URI")) && intent.getBooleanExtra("com.mivorio.dev86290.app221307.extra.AUTOPLAY", false)) {
                    this.episode.playTrack();
                }
            } else if ("com.mivorio.dev86290.app221307.AudioCache.broadcast.DELETED".equals(action)) {
                if (file.equals(intent.getStringExtra("com.mivorio.dev86290.app221307.extra.FROM_URI"))) {
                    Toast.makeText(this.episode, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev86290.app221307.AudioCache.broadcast.LOADED".equals(action)) {
                // The cache file switched to on connect may load after the first lookups, so the
                // saved position is read again.
                if ("Podcast3030_cache.dat".equals(intent.getStringExtra("com.mivorio.dev86290.app221307.extra.FILENAME")) && !this.episode.isPlayingShownTrack()) {
                    this.episode.updateProgressFor(file);
                }
            }
            // Posted for every cache action, matched or not.
            this.episode.handler.post(new PlayStateRefreshRunnable(this));
        }
    }

    /**
     * Follows the service's state and track changes with the ticker and the shown state.
     */
    static final class AudioServiceReceiver extends BroadcastReceiver {
        final Podcast3030_Episode episode;

        AudioServiceReceiver(Podcast3030_Episode episode) {
            this.episode = episode;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Every state or track change rechecks, so the ticker runs only while the shown track
            // is playing or paused.
            if (this.episode.isPlayingShownTrack()) {
                this.episode.startTicker();
            } else {
                this.episode.stopTicker();
            }
            // Null after onStop, and the refresh is skipped then.
            if (this.episode.audioCacheReceiver != null) {
                this.episode.handler.post(new PlayStateRefreshRunnable(this.episode.audioCacheReceiver));
            }
        }
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 a runtime receiver must say whether it is exported; these take only this
        // app's broadcasts.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * The uri of the shown episode, which is its key in the cache; empty when none is shown.
     */
    final String getCurrentFile() {
        AudioItem item = this.playlist != null ? this.playlist.getItem(this.currentTrack) : null;
        // Empty rather than null, so receivers can call equals on it.
        return item != null ? item.getUri() : "";
    }

    /**
     * True when the service is playing or paused on this screen's track.
     */
    final boolean isPlayingShownTrack() {
        // Equal indexes are not enough, since the service may be playing another playlist.
        // matches() keeps its answer for the same two objects.
        return this.audioService != null && this.playlist != null && (this.audioService.isPlaying() || this.audioService.isPaused()) && this.playlist.matches(this.audioService.getPlaylist()) && this.audioService.getCurrentIndex() == this.currentTrack;
    }

    final void setCurrentTime(String time) {
        this.currentTimeView.setText(time);
    }

    /**
     * Shows the state as the list rows do: ready, error and cancelled show nothing.
     */
    static void setCacheState(Podcast3030_Episode episode, CacheState state) {
        if (state == CacheState.READY || state == CacheState.ERROR || state == CacheState.CANCELLED) {
            episode.statusView.setText("");
        } else {
            episode.statusView.setText(state.describe(episode));
        }
    }

    final void updateStatusFor(String uri) {
        // Needs a bound cache service; its caller checks.
        setCacheState(this, this.cacheService.getItem(uri));
    }

    /**
     * Shows the saved position of the uri; with none saved the bar starts at 0.
     */
    final void updateProgressFor(String uri) {
        // A negative value means that no position is saved.
        int position = this.cacheService.getInt(uri);
        if (position < 0) {
            position = 0;
        }
        this.seekBar.setProgress(position);
        setCurrentTime(TimeFormatter.formatTime(position));
    }

    /**
     * Sets the bar's range to the shown episode's length (durations are in seconds, positions in
     * milliseconds) and follows the live position while the service plays.
     */
    final void updateSeekBar() {
        AudioItem item = this.playlist != null ? this.playlist.getItem(this.currentTrack) : null;
        if (item != null) {
            // A 2700 s episode gives a max of 2700000. A duration of 0 gives max 0.
            this.seekBar.setMax(item.getDuration() * 1000);
        }
        if (this.audioService != null && this.audioService.isPlaying()) {
            startTicker();
        }
    }

    /**
     * Starts the position updates; while the service is paused the time blinks instead of
     * moving.
     */
    final void startTicker() {
        // Stopping first keeps at most one updater and one blinker posted, however often this is
        // called.
        stopTicker();
        // The updater is queued on the seek bar and the blinker on handler, and stopTicker removes
        // each from its own queue.
        this.seekBar.post(this.positionUpdater);
        if (this.audioService != null && this.audioService.isPaused()) {
            this.handler.post(this.blinker);
        }
    }

    final void stopTicker() {
        this.seekBar.removeCallbacks(this.positionUpdater);
        this.handler.removeCallbacks(this.blinker);
        // Resets the blink phase and leaves the time visible, whatever phase the blinker stopped
        // in.
        this.trackChanging = false;
        this.currentTimeView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the episode at index in the playlist, with its state and saved position once the
     * cache service is bound.
     */
    final void showTrack(int index) {
        // Set even when the index has no item, so the menu and play use the same index.
        this.currentTrack = index;
        AudioItem item = this.playlist.getItem(index);
        if (item != null) {
            ((TextView) findViewById(R.id.title)).setText(item.getTitle());
            // An unparsable date shows as its raw text.
            String dateText = item.getDate();
            Date date = DateParser.parse(dateText);
            if (date != null) {
                dateText = DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            }
            ((TextView) findViewById(R.id.date)).setText(dateText);
            // Feed descriptions are HTML.
            String description = item.getDescription();
            ((TextView) findViewById(R.id.description)).setText(description != null ? Html.fromHtml(description) : "");
            updateSeekBar();
            if (this.cacheService != null) {
                updateStatusFor(item.getUri());
                // While the service plays this track the live position shows, not the saved one.
                if (!isPlayingShownTrack()) {
                    updateProgressFor(item.getUri());
                }
            }
        }
        // Also runs for a missing item, so the menu hides its download items.
        updateDownloadMenu();
    }

    /**
     * Offers what the cache allows for the shown episode, as the list's context menu does:
     * download while it is not cached, cancel while it downloads, delete once it is downloaded.
     * Local items and streams get none.
     */
    final void updateDownloadMenu() {
        // The three items exist only after onCreateOptionsMenu; before it there is nothing to
        // update.
        if (this.downloadItem == null) {
            return;
        }
        boolean download = false;
        boolean cancel = false;
        boolean delete = false;
        AudioItem item = this.playlist != null ? this.playlist.getItem(this.currentTrack) : null;
        if (this.cacheService != null && item != null && item.isDownloadable()) {
            CacheState state = this.cacheService.getItem(item.getUri());
            // A flagged uri offers only delete, whatever its cache state.
            if (this.cacheService.isFlagged(item.getUri())) {
                delete = true;
            } else if (state == CacheState.DOWNLOADING) {
                cancel = true;
            } else if (state != CacheState.QUEUED) {
                download = true;
            }
        }
        this.downloadItem.setVisible(download);
        this.cancelDownloadItem.setVisible(cancel);
        this.deleteItem.setVisible(delete);
    }

    /**
     * With "download and play" an episode that is not downloaded is fetched first, and the
     * DOWNLOADED broadcast plays it; otherwise the service plays it at once.
     */
    static void startPlayback(Podcast3030_Episode episode, PlaybackMode mode) {
        AudioItem item = episode.playlist != null ? episode.playlist.getItem(episode.currentTrack) : null;
        if (item != null) {
            // A flagged or non-downloadable item, or an unbound cache service, plays at once
            // instead.
            if (mode == PlaybackMode.DOWNLOAD_AND_PLAY && episode.cacheService != null && item.isDownloadable() && !episode.cacheService.isFlagged(item.getUri())) {
                episode.cacheService.download(item.getUri(), false, true);
            } else {
                episode.playTrack();
            }
        }
    }

    /**
     * Plays the shown track from its saved position, with this screen's playlist set in the
     * service first so TRACK_INDEX refers to it.
     */
    final void playTrack() {
        if (this.playlist != null && this.audioService != null) {
            // The playlist is set before the intent so TRACK_INDEX is read against it.
            this.audioService.setPlaylist(this.playlist);
            this.audioService.applyPlaylist();
            this.audioService.setUserAction(true);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev86290.app221307.extra.TRACK_INDEX", this.currentTrack);
            intent.putExtra("com.mivorio.dev86290.app221307.extra.PLAYER_TYPE", 2);
            if (this.cacheService != null) {
                int position = this.cacheService.getInt(getCurrentFile());
                // A negative saved position means none, so playback starts without a seek.
                if (position >= 0) {
                    intent.putExtra("com.mivorio.dev86290.app221307.extra.SEEK_TO", position);
                }
            }
            startService(intent);
        }
    }

    final void pausePlayback() {
        if (this.audioService != null) {
            startService(new Intent(this.audioService.getPauseAction(), null, this, AudioService.class));
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.podcast_episode);
        this.seekBar = (SeekBar) findViewById(R.id.seek_bar);
        this.currentTimeView = (TextView) findViewById(R.id.time_current);
        this.statusView = (TextView) findViewById(R.id.status);
        this.seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener(this));
        findViewById(R.id.play).setOnClickListener(new PlayClickListener(this, (byte) 0));
        findViewById(R.id.pause).setOnClickListener(new ControlClickListener(this, (byte) 0));
        Intent intent = getIntent();
        // Defaults to the first episode when the extra is missing.
        this.currentTrack = intent.getIntExtra("TRACK_INDEX", 0);
        this.playlist = (Playlist) intent.getParcelableExtra("PLAYLIST");
        // Without a playlist the screen waits for the service to offer the one it plays.
        if (this.playlist != null) {
            showTrack(this.currentTrack);
        }
        // Stream 3 is AudioManager.STREAM_MUSIC.
        setVolumeControlStream(3);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read on each start so a changed preference applies when the screen returns.
        this.playbackSource = PodcastPreferences.getPlaybackMode(this);
        Intent audioIntent = new Intent("com.mivorio.dev86290.app221307.audio.action.START", null, this, AudioService.class);
        audioIntent.putExtra("com.mivorio.dev86290.app221307.extra.PLAYER_TYPE", 2);
        // BIND_AUTO_CREATE creates the service when it is not running.
        bindService(audioIntent, this.playbackConnection, BIND_AUTO_CREATE);
        bindService(new Intent("com.mivorio.dev86290.app221307.AudioCache.action.START", null, this, AudioCacheService.class), this.cacheConnection, BIND_AUTO_CREATE);
        IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev86290.app221307.AudioCache.broadcast.DOWNLOADED");
        cacheFilter.addAction("com.mivorio.dev86290.app221307.AudioCache.broadcast.DOWNLOADING");
        cacheFilter.addAction("com.mivorio.dev86290.app221307.AudioCache.broadcast.STATUS_CHANGE");
        cacheFilter.addAction("com.mivorio.dev86290.app221307.AudioCache.broadcast.ALREADY_IN_CACHE");
        cacheFilter.addAction("com.mivorio.dev86290.app221307.AudioCache.broadcast.DELETED");
        cacheFilter.addAction("com.mivorio.dev86290.app221307.AudioCache.broadcast.LOADED");
        cacheFilter.addAction("com.mivorio.dev86290.app221307.AudioCache.broadcast.CANCELLED");
        cacheFilter.addAction("com.mivorio.dev86290.app221307.AudioCache.broadcast.ERROR");
        // Broadcasts sent with the DEFAULT category match only because the filter lists it.
        cacheFilter.addCategory("android.intent.category.DEFAULT");
        this.audioCacheReceiver = new AudioCacheServiceReceiver(this);
        registerAppReceiver(this.audioCacheReceiver, cacheFilter);
        IntentFilter audioFilter = new IntentFilter("com.mivorio.dev86290.app221307.broadcast.STATE_CHANGED");
        audioFilter.addAction("com.mivorio.dev86290.app221307.broadcast.TRACK_CHANGED");
        audioFilter.addCategory("android.intent.category.DEFAULT");
        this.audioServiceReceiver = new AudioServiceReceiver(this);
        registerAppReceiver(this.audioServiceReceiver, audioFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopTicker();
        unregisterReceiver(this.audioCacheReceiver);
        // Nulled so AudioServiceReceiver's check skips the cache refresh.
        this.audioCacheReceiver = null;
        unregisterReceiver(this.audioServiceReceiver);
        this.audioServiceReceiver = null;
        unbindService(this.playbackConnection);
        this.audioBound = false;
        // Nulled so the play, pause and menu paths take their unbound branches until the next
        // onStart.
        this.audioService = null;
        unbindService(this.cacheConnection);
        this.cacheBound = false;
        this.cacheService = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.podcast_episode_options_menu, menu);
        this.downloadItem = menu.findItem(R.id.download);
        this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
        this.deleteItem = menu.findItem(R.id.delete);
        // The cache service may already be bound, so the menu is set at once.
        updateDownloadMenu();
        return true;
    }

    /**
     * Each download item acts on the cache service as the list's context menu does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Other items go to the superclass.
        if (id != R.id.download && id != R.id.cancel_download && id != R.id.delete) {
            return super.onOptionsItemSelected(item);
        }
        // Without the cache service the item is consumed and nothing happens.
        if (this.cacheService != null) {
            String uri = getCurrentFile();
            if (id == R.id.download) {
                this.cacheService.download(uri, false, false);
            } else if (id == R.id.cancel_download) {
                this.cacheService.cancel(uri);
            } else {
                this.cacheService.delete(uri);
            }
            // Refreshed at once rather than waiting for a cache broadcast.
            updateDownloadMenu();
        }
        return true;
    }
}
