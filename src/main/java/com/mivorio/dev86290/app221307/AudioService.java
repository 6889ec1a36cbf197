package com.mivorio.dev86290.app221307;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plays the tracks of a playlist through a MediaPlayerWrapper. Screens bind to it to read its
 * state and send it the actions below as intents; it answers with the broadcasts they register
 * for. The position of a paused or stopped episode is kept in the AudioCacheService, so a later
 * play resumes there. A live stream is first checked with its server and, while it plays, what it
 * plays now is polled: for the stream, the uri of currentItem carries that text (the listeners
 * write it there) and its own address stays in stream.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioFocusCallback {

    private static final String TAG = "AudioService";

    static final String ACTION_PLAY = "com.mivorio.dev86290.app221307.audio.action.PLAY";
    static final String ACTION_PAUSE = "com.mivorio.dev86290.app221307.audio.action.PAUSE";
    static final String ACTION_STOP = "com.mivorio.dev86290.app221307.audio.action.STOP";
    static final String ACTION_NEXT = "com.mivorio.dev86290.app221307.audio.action.NEXT";
    static final String ACTION_PREVIOUS = "com.mivorio.dev86290.app221307.audio.action.PREVIOUS";

    static final String EXTRA_TRACK_INDEX = "com.mivorio.dev86290.app221307.extra.TRACK_INDEX";
    static final String EXTRA_SEEK_TO = "com.mivorio.dev86290.app221307.extra.SEEK_TO";
    static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev86290.app221307.extra.PLAYER_TYPE";
    static final String EXTRA_STATE = "com.mivorio.dev86290.app221307.extra.STATE";
    static final String EXTRA_SEEK_POSITION = "com.mivorio.dev86290.app221307.extra.SEEK_POSITION";
    static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev86290.app221307.extra.ERROR_MESSAGE";

    static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev86290.app221307.broadcast.STATE_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev86290.app221307.broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = "com.mivorio.dev86290.app221307.broadcast.POSITION_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = "com.mivorio.dev86290.app221307.broadcast.TRACK_CHANGED";
    static final String BROADCAST_ERROR = "com.mivorio.dev86290.app221307.broadcast.ERROR";

    /**
     * Delays, in milliseconds, between polls of a live stream's status and metadata; the mobile
     * ones are longer to spare data.
     */
    static final long streamInfoDelayWifi = 15000L;
    static final long streamInfoDelayMobile = 30000L;
    static final long metadataDelayWifi = 15000L;
    static final long metadataDelayMobile = 30000L;
    static final long metadataRetryDelayWifi = 10000L;
    static final long metadataRetryDelayMobile = 30000L;
    /**
     * Metadata polls in a row that find no title before polling stops.
     */
    static final int maxMetadataFailuresWifi = 10;
    static final int maxMetadataFailuresMobile = 4;

    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "playback";

    MediaPlayerWrapper player;
    private AudioFocusHelper focusHelper;
    private NotificationManager notificationManager;
    final Handler handler = new Handler();
    /**
     * Broadcasts the position each second while a track plays.
     */
    final Runnable updateRunnable = new AudioServiceUpdater(this);
    /**
     * Keeps Wi-Fi up while a live stream plays.
     */
    WifiManager.WifiLock lockHelper;

    Playlist playlist;
    AudioItem currentItem;
    PlaybackState playbackState = PlaybackState.Stopped;
    /**
     * The live stream that plays, or null for an episode.
     */
    StreamInfo stream;
    /**
     * Set by a stop, so a stream check that ends later does not start the stream.
     */
    boolean stopped = true;
    /**
     * Failed metadata polls in a row. A found title resets it, and cancelStreamRequests resets it
     * too.
     */
    int metadataFailureCount;
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    private ServiceConnection cacheConnection;

    private RepeatMode repeatMode = RepeatMode.OFF;
    private boolean userAction;
    private int playerType;
    /**
     * Where the track being prepared starts; -1 for its beginning.
     */
    private int pendingSeek = -1;
    /**
     * True only while a pause came from lost focus; a user's pause or stop, or any start, clears
     * it.
     */
    private boolean pausedForFocus;
    /**
     * Set while the volume is lowered for another app, so onFocusGained knows to restore it.
     */
    private boolean ducked;

    private StreamInfoTask streamInfoTask;
    private StreamMetadataTask metadataTask;
    private TrackInfoFetchTask tagTask;
    private Runnable streamInfoRequest;
    private Runnable metadataRequest;

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayerWrapper();
        player.preparedListener = this;
        player.completionListener = this;
        player.errorListener = this;
        focusHelper = new AudioFocusHelper(this, this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        lockHelper = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
        // Not reference counted, so the single release in stop() frees it however often it was
        // acquired.
        lockHelper.setReferenceCounted(false);
        cacheConnection = new AudioCacheServiceConnection(this);
        // Until the connection answers, cacheService is null. Positions are then neither read nor
        // saved, and every use checks for it.
        bindService(new Intent("com.mivorio.dev86290.app221307.AudioCache.action.START", null, this,
                AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        // A command without a player type keeps the last one; every state broadcast carries it.
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        if (ACTION_PLAY.equals(action)) {
            // Without a track index, the playlist's current track plays.
            int index = intent.getIntExtra(EXTRA_TRACK_INDEX, getCurrentIndex());
            play(index, intent.getIntExtra(EXTRA_SEEK_TO, -1));
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_NEXT.equals(action)) {
            next();
        } else if (ACTION_PREVIOUS.equals(action)) {
            previous();
        }
        // A pause or stop the user asked for is not undone when audio focus comes back.
        if (userAction && !ACTION_PLAY.equals(action)) {
            pausedForFocus = false;
        }
        // The flag covers only the one command it was set for.
        userAction = false;
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // stop() comes before release so the position is saved while the player still has it.
        stop();
        player.player.release();
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        cacheService = null;
        super.onDestroy();
    }

    public final String getPlayAction() {
        return ACTION_PLAY;
    }

    public final String getPauseAction() {
        return ACTION_PAUSE;
    }

    public final String getStopAction() {
        return ACTION_STOP;
    }

    public final String getNextAction() {
        return ACTION_NEXT;
    }

    public final String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public final Playlist getPlaylist() {
        return playlist;
    }

    /**
     * The playlist that the next commands act on. Track indexes in the intents refer to it.
     */
    public final void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Brings the playlist in line with the service: it shows the service's state and follows its
     * repeat mode.
     */
    public final void applyPlaylist() {
        if (playlist != null) {
            playlist.setState(playbackState);
            playlist.setRepeatMode(repeatMode);
        }
    }

    /**
     * Marks the next command as the user's own.
     */
    public final void setUserAction(boolean userAction) {
        this.userAction = userAction;
    }

    public final void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    public final int[] getShuffleOrder() {
        return playlist.getShuffleOrder();
    }

    public final PlaybackOrder getPlaybackOrder() {
        return playlist != null ? playlist.getPlaybackOrder() : PlaybackOrder.SEQUENTIAL;
    }

    public final AudioItem getCurrentItem() {
        return currentItem;
    }

    public final int getCurrentIndex() {
        return playlist != null ? playlist.getCurrentIndex() : -1;
    }

    /**
     * 2 while a track plays or is being prepared, 1 while paused, 0 when stopped.
     */
    public final int getStatus() {
        if (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Preparing) {
            return 2;
        }
        return playbackState == PlaybackState.Paused ? 1 : 0;
    }

    public final boolean isPlaying() {
        return player.isPlaying();
    }

    public final boolean isPaused() {
        return player.isPaused();
    }

    /**
     * True when what plays comes over the network rather than from a downloaded file.
     */
    public final boolean isStreaming() {
        return player.isStreamingSource();
    }

    /**
     * The position in milliseconds of the loaded track; 0 when none is loaded.
     */
    public final int getPosition() {
        // An idle player is not asked for its position.
        return player.isActive() ? player.getCurrentPosition() : 0;
    }

    /**
     * Seeks the loaded track; a track still being prepared starts at msec instead.
     */
    public final void seekTo(int msec) {
        // Seeks only where the wrapper allows it. During preparation the value waits in
        // pendingSeek for onPrepared.
        if (player.isCommandAllowed(PlayerCommand.SEEK_TO)) {
            player.seekTo(msec);
        } else if (playbackState == PlaybackState.Preparing) {
            pendingSeek = msec;
        }
    }

    public final boolean hasNowPlayingText() {
        return currentItem != null && playbackState != PlaybackState.Stopped;
    }

    public final String getNowPlayingText() {
        return currentItem != null ? currentItem.getTitle() : getString(R.string.no_track);
    }

    /**
     * Plays the playlist's current track, or its first when none is current.
     */
    public final void play() {
        play(getCurrentIndex(), -1);
    }

    /**
     * Plays track index from seekTo milliseconds; the paused track at index goes on where it is
     * unless seekTo says otherwise. A seekTo below 0 starts a new track at its saved position.
     */
    final void play(int index, int seekTo) {
        // An empty or missing playlist does nothing.
        if (playlist == null || playlist.size() == 0) {
            return;
        }
        // An index out of range plays the first track.
        if (!playlist.isValidIndex(index)) {
            index = 0;
        }
        // The track is already in the player: it is not reloaded, only seeked if asked.
        if (isLoaded(playlist.getItem(index))) {
            playlist.setCurrentIndex(index);
            if (seekTo >= 0) {
                seekTo(seekTo);
            }
            // A paused track resumes. One still preparing starts by itself in onPrepared.
            if (player.isPaused()) {
                startPlayer();
            }
        } else {
            startTrack(index, seekTo);
        }
    }

    /**
     * The item is the track in the player. A screen may have made another track current before
     * asking for it, so the index alone does not tell. For a live stream, whose current item
     * carries what it plays now, the stream's address tells.
     */
    private boolean isLoaded(AudioItem item) {
        if (playbackState == PlaybackState.Stopped || currentItem == null) {
            return false;
        }
        return stream != null ? stream.getUrl().equals(item.getUri()) : currentItem.isSameAs(item);
    }

    final void pause() {
        if (player.isPlaying()) {
            player.pause();
            handler.removeCallbacks(updateRunnable);
            setPlaybackState(PlaybackState.Paused);
            savePosition(CacheState.PAUSED);
            updateNotification(buildNotification());
        }
    }

    final void stop() {
        // Set first so a stream check still running sees the stop when it ends.
        stopped = true;
        cancelStreamRequests();
        // The position is saved before resetPlayer, which loses it.
        if (player.isPlaying() || player.isPaused()) {
            savePosition(CacheState.STOPPED);
        }
        player.resetPlayer();
        // A seek waiting for a preparation now dropped must not carry over to the next track.
        pendingSeek = -1;
        handler.removeCallbacks(updateRunnable);
        lockHelper.release();
        focusHelper.abandonFocus();
        notificationManager.cancel(NOTIFICATION_ID);
        setPlaybackState(PlaybackState.Stopped);
    }

    /**
     * Moves to the next track of the playlist; it plays when a track was loaded.
     */
    final void next() {
        if (playlist != null) {
            moveTo(playlist.next(AdvanceMode.MANUAL));
        }
    }

    final void previous() {
        if (playlist != null) {
            moveTo(playlist.previous());
        }
    }

    private void moveTo(int index) {
        if (playbackState != PlaybackState.Stopped) {
            // -1 means the playlist has nowhere to go; the loaded track keeps playing.
            if (index != -1) {
                startTrack(index, -1);
            }
        } else {
            // Nothing is loaded: only the current track changes, and the screens redraw.
            currentItem = playlist.getCurrentItem();
            sendAppBroadcast(new Intent(BROADCAST_TRACK_CHANGED));
            setPlaybackState(PlaybackState.Stopped);
        }
    }

    /**
     * Loads track index of the playlist and starts it at seekTo, or at its saved position when
     * seekTo is below 0. The track that was loaded keeps its own position in the cache.
     */
    private void startTrack(int index, int seekTo) {
        // The outgoing episode keeps its place before the player is reset.
        if (player.isPlaying() || player.isPaused()) {
            savePosition(CacheState.STOPPED);
        }
        // Polls of the old stream must not report on the new track.
        cancelStreamRequests();
        handler.removeCallbacks(updateRunnable);
        player.reset();
        playlist.setCurrentIndex(index);
        currentItem = playlist.getItem(index);
        // Cleared before the stream check starts so the check's result is acted on.
        stopped = false;
        setPlaybackState(PlaybackState.Preparing);
        // The screens and the notification show the new track while it is still preparing.
        sendAppBroadcast(new Intent(BROADCAST_TRACK_CHANGED));
        updateNotification(buildNotification());
        if (currentItem.getSourceType().isLiveStream()) {
            // A live stream has no position to resume.
            pendingSeek = -1;
            // The stream's own address is kept in stream, because the listeners later write what
            // it plays now into the uri of currentItem.
            stream = new StreamInfo(currentItem.getUri(), false, "");
            streamInfoTask = new StreamInfoTask(new StreamErrorListener(this));
            streamInfoTask.execute(stream.getUrl());
        } else {
            stream = null;
            // A negative seekTo takes the saved position, e.g. 90000 starts at 1:30. Without the
            // cache service it stays negative and the track starts at 0.
            if (seekTo < 0 && cacheService != null) {
                seekTo = cacheService.getInt(currentItem.getUri());
            }
            pendingSeek = seekTo;
            openSource(getSource(currentItem));
        }
    }

    /**
     * An episode plays from its downloaded file when there is one, else from its address.
     */
    private String getSource(AudioItem item) {
        String path = cacheService != null ? cacheService.getPath(item.getUri()) : "";
        // A recorded path whose file is gone falls back to the network address.
        return path.length() > 0 && new File(path).exists() ? path : item.getUri();
    }

    private void openSource(String source) {
        try {
            player.setDataSource(source);
            player.setCommand(PlayerCommand.PREPARE_ASYNC);
            player.player.prepareAsync();
            player.setState(PlayerState.PREPARING);
        } catch (IOException e) {
            // Any failure to open the source stops playback and tells the screens.
            showError(getString(R.string.error_accessing_audio_file));
        } catch (IllegalArgumentException e) {
            showError(getString(R.string.error_accessing_audio_file));
        } catch (IllegalStateException e) {
            showError(getString(R.string.error_accessing_audio_file));
        }
    }

    /**
     * Plays the live stream whose check has just passed, and starts polling what it plays.
     */
    void startStream() {
        openSource(stream.getUrl());
        if (!stopped) {
            requestStreamInfo(currentItem.getTitle());
        }
    }

    private void startPlayer() {
        // Focus is asked for before every start, including a resume.
        focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN);
        player.setCommand(PlayerCommand.START);
        // When the wrapper does not allow START, nothing else here changes.
        if (player.isCommandAllowed(PlayerCommand.START)) {
            player.player.start();
            if (player.trackingPosition) {
                player.playStartMillis = System.currentTimeMillis();
            }
            player.setState(PlayerState.STARTED);
            // Any start ends a pause for focus, so a later focus gain does not restart the player.
            pausedForFocus = false;
            setPlaybackState(PlaybackState.Playing);
            // Live streams never enter the cache.
            if (stream == null && cacheService != null) {
                cacheService.putItem(currentItem.getUri(), isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
            }
            // Removed before posting so that only one position loop runs.
            handler.removeCallbacks(updateRunnable);
            handler.post(updateRunnable);
            updateNotification(buildNotification());
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Neither 0 nor -1 needs a seek, since both start at the beginning.
        if (pendingSeek > 0) {
            player.seekTo(pendingSeek);
        }
        // Cleared so the next preparation does not reuse it.
        pendingSeek = -1;
        startPlayer();
    }

    /**
     * The playlist's repeat mode and order decide what follows: the same track again, the next
     * one, or nothing.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(updateRunnable);
        if (stream == null && cacheService != null) {
            // A finished episode starts from its beginning next time.
            cacheService.putItemWithIndex(currentItem.getUri(), 0, CacheState.STOPPED);
        }
        // AUTOMATIC, so under repeat-one the same index comes back.
        int index = playlist != null ? playlist.next(AdvanceMode.AUTOMATIC) : -1;
        if (index != -1) {
            // The following track starts at 0, not at a saved position.
            startTrack(index, 0);
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        showError(getString(R.string.error_accessing_audio_file));
        // Returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    /**
     * Stops and tells the screens what went wrong; they show the message as the track title.
     */
    void showError(String message) {
        // Stopped first, so screens that react to the error already read the Stopped state.
        stop();
        Intent intent = new Intent(BROADCAST_ERROR);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        sendAppBroadcast(intent);
    }

    /**
     * Keeps the episode's position and its state in the cache; live streams have no position.
     */
    private void savePosition(CacheState state) {
        if (stream == null && cacheService != null) {
            // The position is in milliseconds and is stored under the episode's uri.
            cacheService.putItemWithIndex(currentItem.getUri(), player.getCurrentPosition(), state);
        }
    }

    private void setPlaybackState(PlaybackState state) {
        playbackState = state;
        if (playlist != null) {
            playlist.setState(state);
        }
        Intent intent = new Intent(BROADCAST_STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, state.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
        sendAppBroadcast(intent);
    }

    private void sendAppBroadcast(Intent intent) {
        // Receivers' filters must list CATEGORY_DEFAULT, or they miss every broadcast sent here.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    /**
     * Broadcasts the position while a track plays, and runs again a second later until playback
     * ends.
     */
    void update() {
        // A position goes out only when the player is really playing. The loop itself runs on
        // while the state is Playing.
        if (playbackState == PlaybackState.Playing && player.isPlaying()) {
            Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
            intent.putExtra(EXTRA_SEEK_POSITION, getPosition());
            sendAppBroadcast(intent);
        }
        if (playbackState == PlaybackState.Playing) {
            // Once the state leaves Playing the loop ends by itself; pause and stop also remove
            // it.
            handler.postDelayed(updateRunnable, 1000L);
        }
    }

    /**
     * What plays now and how: the title, for a live stream the text it plays now, and an icon
     * for the state.
     */
    Notification buildNotification() {
        Notification.Builder builder;
        // Notification channels exist from API 26 on; creating the same channel again leaves it as
        // it is.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.playback_channel_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(playbackState == PlaybackState.Paused ? R.drawable.indicator_paused : R.drawable.indicator_playing)
                .setContentTitle(currentItem.getTitle())
                .setOngoing(playbackState != PlaybackState.Paused);
        if (stream != null) {
            // For a stream, the uri carries the text it plays now.
            builder.setContentText(currentItem.getUri());
        }
        return builder.build();
    }

    void updateNotification(Notification notification) {
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Tells the screens that what the stream plays now has changed.
     */
    void notifyItemChanged() {
        sendAppBroadcast(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED));
    }

    @Override
    public void onFocusGained() {
        if (ducked) {
            player.setVolume(1.0f, 1.0f);
            ducked = false;
        }
        // Only a pause caused by lost focus resumes; a pause the user asked for stays.
        if (pausedForFocus && player.isPaused()) {
            startPlayer();
        }
    }

    /**
     * Another app's short sound lowers the volume; any other loss pauses until focus comes back.
     */
    @Override
    public void onFocusLost(boolean canDuck) {
        if (!player.isPlaying()) {
            return;
        }
        if (canDuck) {
            // Ducked to a fifth of full volume.
            player.setVolume(0.2f, 0.2f);
            ducked = true;
        } else {
            pause();
            // Set after pause(), which does not touch it, so onFocusGained knows to resume.
            pausedForFocus = true;
        }
    }

    /**
     * Asks the stream's server what plays now. title names the request in the log only: a poll
     * always asks about the stream that plays.
     */
    void requestStreamInfo(String title) {
        // Cleared first, because the scheduled request that called this has already run.
        streamInfoRequest = null;
        // A stop, or a move to an episode, between scheduling and running ends polling here.
        if (stream != null && !stopped) {
            Log.d(TAG, "Stream info request for " + title);
            streamInfoTask = new StreamInfoTask(new StreamInfoListener(this));
            streamInfoTask.execute(stream.getUrl());
        }
    }

    void finishStreamInfoRequest() {
        streamInfoTask = null;
    }

    void scheduleStreamInfoRequest(String title, long delay) {
        // At most one poll waits at a time; a newer schedule replaces the older one.
        if (streamInfoRequest != null) {
            handler.removeCallbacks(streamInfoRequest);
        }
        streamInfoRequest = new LoadAudioRunnable(this, title);
        handler.postDelayed(streamInfoRequest, delay);
    }

    /**
     * Reads the title the stream sends inside its data. name names the request in the log only.
     */
    void requestMetadata(String name) {
        metadataRequest = null;
        if (stream != null && !stopped) {
            Log.d(TAG, "Metadata request for " + name);
            metadataTask = new StreamMetadataTask(new MetadataUpdateCallback(this));
            metadataTask.execute(stream.getUrl());
        }
    }

    void finishMetadataRequest() {
        metadataTask = null;
    }

    void scheduleMetadataRequest(String title, long delay) {
        if (metadataRequest != null) {
            handler.removeCallbacks(metadataRequest);
        }
        metadataRequest = new ReleaseAudioRunnable(this, title);
        handler.postDelayed(metadataRequest, delay);
    }

    /**
     * A poll that found a title starts the count of failed polls again.
     */
    void resetMetadataFailures() {
        metadataFailureCount = 0;
    }

    /**
     * Once metadata polling has given up, the stream's tags are read once instead.
     */
    void readTagsWhenPollingStopped() {
        // Skipped while a metadata poll is pending or a tag read is already running.
        if (metadataRequest == null && tagTask == null && stream != null && !stopped) {
            tagTask = new TrackInfoFetchTask(new MetadataResultCallback(this));
            tagTask.execute(stream.getUrl());
        }
    }

    void finishTagRequest() {
        tagTask = null;
    }

    private void cancelStreamRequests() {
        if (streamInfoRequest != null) {
            handler.removeCallbacks(streamInfoRequest);
            streamInfoRequest = null;
        }
        if (metadataRequest != null) {
            handler.removeCallbacks(metadataRequest);
            metadataRequest = null;
        }
        if (streamInfoTask != null) {
            // cancel(true) interrupts the work, and a cancelled AsyncTask never calls
            // onPostExecute, so a late answer reaches no listener.
            streamInfoTask.cancel(true);
            streamInfoTask = null;
        }
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        if (tagTask != null) {
            tagTask.cancel(true);
            tagTask = null;
        }
        // The next stream starts with its full allowance of failed polls.
        metadataFailureCount = 0;
    }

    /**
     * Asks a stream's server for its StreamInfo off the main thread.
     */
    private static final class StreamInfoTask extends AsyncTask<String, Void, StreamInfo> {
        private final StreamListener listener;

        StreamInfoTask(StreamListener listener) {
            this.listener = listener;
        }

        @Override
        protected StreamInfo doInBackground(String... urls) {
            return StreamInfo.fetch(urls[0]);
        }

        @Override
        protected void onPostExecute(StreamInfo info) {
            listener.onStreamInfo(info);
        }
    }

    /**
     * Reads a live stream's ICY metadata off the main thread: the station's name from the
     * icy-name header and the title from the first metadata block.
     */
    private static final class StreamMetadataTask extends AsyncTask<String, Void, String[]> {
        private final MetadataListener listener;

        StreamMetadataTask(MetadataListener listener) {
            this.listener = listener;
        }

        @Override
        protected String[] doInBackground(String... urls) {
            String title = "";
            String name = "";
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                // Asks the server to interleave metadata blocks; icy-metaint is only sent when
                // this header is present.
                connection.setRequestProperty("Icy-MetaData", "1");
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String icyName = connection.getHeaderField("icy-name");
                    if (icyName != null) {
                        name = icyName.trim();
                    }
                    // The number of audio bytes before each metadata block; the first block
                    // follows that many bytes.
                    String metaInt = connection.getHeaderField("icy-metaint");
                    if (metaInt != null) {
                        InputStream in = connection.getInputStream();
                        String streamTitle = StringTrackInfoTask.readStreamTitle(in, Integer.parseInt(metaInt.trim()));
                        if (streamTitle != null) {
                            title = streamTitle.trim();
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Title first, then name. Each is "" when not found or when the request failed, never
            // null.
            return new String[] {title, name};
        }

        @Override
        protected void onPostExecute(String[] result) {
            listener.onMetadata(result[0], result[1]);
        }
    }
}
