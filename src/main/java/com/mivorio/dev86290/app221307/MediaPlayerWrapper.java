/*
 * Wraps an Android MediaPlayer with a mirrored PlayerState so each call can be checked against
 * that state before it reaches the player. Public operations first record the command through
 * setCommand, then ask isCommandAllowed, and throw IllegalStateException when the current state
 * forbids it. Three forwarder listeners, installed on every MediaPlayer instance, move the state
 * to PREPARED, PLAYBACK_COMPLETED or ERROR and then pass events to the client listeners held here.
 * For http, https and rtsp paths it also keeps its own position estimate from wall-clock time,
 * used while the player still reports position 0.
 */
package com.mivorio.dev86290.app221307;

import android.media.MediaPlayer;

import java.io.IOException;

public final class MediaPlayerWrapper {

    /**
     * Kind and text of the last source accepted by setDataSource; reset() returns them to NONE and
     * the empty string.
     */
    DataSourceType sourceType = DataSourceType.NONE;
    String dataSource = "";
    /**
     * Installed on every MediaPlayer instance; they update the state and then call the client
     * listeners in the fields below.
     */
    private MediaPlayer.OnPreparedListener internalPreparedListener = new PreparedForwarder(this);
    private MediaPlayer.OnCompletionListener internalCompletionListener = new CompletionForwarder(this);
    private MediaPlayer.OnErrorListener internalErrorListener = new ErrorForwarder(this);
    MediaPlayer player;
    /**
     * Client listeners read by the forwarders; they live on the wrapper, so they survive reset()
     * replacing the player.
     */
    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnCompletionListener completionListener;
    MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnInfoListener infoListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    private PlayerControl playerControl;

    private ProgressCallback progressCallback;
    private StateCallback stateCallback;
    /**
     * Milliseconds of playback counted by the wrapper's own estimate; set by seekTo, grown by
     * pause, cleared by reset and resetPlayer.
     */
    private long accumulatedPosition;
    /**
     * Wall-clock time in ms when the current counted play interval began, or 0 when no interval is
     * running.
     */
    long playStartMillis;
    PlayerState state = PlayerState.IDLE;
    PlayerCommand lastCommand = PlayerCommand.NONE;
    /**
     * True while the wrapper estimates position itself; set from isStreamingSource in
     * setDataSource and cleared once the player reports a nonzero position.
     */
    boolean trackingPosition;

    MediaPlayerWrapper() {
        player = new MediaPlayer();
        player.setOnPreparedListener(internalPreparedListener);
        player.setOnCompletionListener(internalCompletionListener);
        player.setOnErrorListener(internalErrorListener);
    }

    /**
     * Unlike resetPlayer, releases the player and builds a new one, which has no listeners, so
     * every listener is set again below: the forwarders always, the optional listeners only when
     * non-null.
     */
    public final void reset() {
        player.release();
        player = new MediaPlayer();
        setState(PlayerState.IDLE);
        lastCommand = PlayerCommand.NONE;
        if (progressCallback != null) {
            ProgressCallback callback = progressCallback;
            PlayerCommand command = PlayerCommand.NONE;
        }
        sourceType = DataSourceType.NONE;
        dataSource = "";
        playStartMillis = 0;
        accumulatedPosition = 0;
        player.setOnPreparedListener(internalPreparedListener);
        player.setOnCompletionListener(internalCompletionListener);
        player.setOnErrorListener(internalErrorListener);
        if (bufferingUpdateListener != null) {
            player.setOnBufferingUpdateListener(bufferingUpdateListener);
        }
        if (infoListener != null) {
            player.setOnInfoListener(infoListener);
        }
        if (seekCompleteListener != null) {
            player.setOnSeekCompleteListener(seekCompleteListener);
        }
        if (videoSizeChangedListener != null) {
            player.setOnVideoSizeChangedListener(videoSizeChangedListener);
        }
    }

    public final void setVolume(float leftVolume, float rightVolume) {
        setCommand(PlayerCommand.SET_VOLUME);
        if (isCommandAllowed(PlayerCommand.SET_VOLUME)) {
            player.setVolume(leftVolume, rightVolume);
        } else {
            throw new IllegalStateException();
        }
    }

    public final void seekTo(int msec) {
        setCommand(PlayerCommand.SEEK_TO);
        if (isCommandAllowed(PlayerCommand.SEEK_TO)) {
            player.seekTo(msec);
            // Restarts the estimate at the seek target: seekTo(30000) while STARTED gives 30000
            // and a fresh start time, so 2000 ms later getCurrentPosition estimates 32000; outside
            // STARTED the clock stays stopped.
            if (trackingPosition) {
                accumulatedPosition = msec;
                if (state == PlayerState.STARTED) {
                    playStartMillis = System.currentTimeMillis();
                } else {
                    playStartMillis = 0;
                }
            }
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Only commands whose isRecorded() is true overwrite lastCommand; others leave it as it was.
     */
    final void setCommand(PlayerCommand command) {
        if (command.isRecorded()) {
            lastCommand = command;
        }
        if (progressCallback != null) {
            ProgressCallback callback = progressCallback;
        }
    }

    /**
     * Acts only on a real change of state.
     */
    final void setState(PlayerState state) {
        if (state != this.state) {
            if (stateCallback != null) {
                StateCallback callback = stateCallback;
            }
            this.state = state;
        }
    }

    /**
     * Accepted only in IDLE; on success the state becomes INITIALIZED, and any of the three
     * failures sets ERROR before rethrowing the same exception.
     */
    public final void setDataSource(String path) throws IOException {
        setCommand(PlayerCommand.SET_DATA_SOURCE);
        if (state == PlayerState.IDLE) {
            try {
                player.setDataSource(path);
                sourceType = DataSourceType.PATH_OR_URL;
                dataSource = path;
                setState(PlayerState.INITIALIZED);
                // Must run after INITIALIZED is set, because isStreamingSource returns false
                // unless isActive() is true.
                trackingPosition = isStreamingSource();
            } catch (IllegalArgumentException e) {
                setState(PlayerState.ERROR);
                throw e;
            } catch (IllegalStateException e) {
                setState(PlayerState.ERROR);
                throw e;
            } catch (IOException e) {
                setState(PlayerState.ERROR);
                throw e;
            }
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Creates the controller on the first call and returns that same instance afterwards.
     */
    public final PlayerControl getController() {
        if (playerControl == null) {
            playerControl = new PlayerControl(this);
        }
        return playerControl;
    }

    public final void setLooping(boolean b) {
        setCommand(PlayerCommand.SET_LOOPING);
        if (isCommandAllowed(PlayerCommand.SET_LOOPING)) {
            player.setLooping(b);
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * True in INITIALIZED, PREPARING, PREPARED, PAUSED and PLAYBACK_COMPLETED, or whenever
     * isPlaying() reports true; calling isPlaying also passes IS_PLAYING through setCommand.
     */
    public final boolean isActive() {
        return isPlaying() ||
                isPaused() ||
                state == PlayerState.INITIALIZED ||
                state == PlayerState.PREPARING ||
                state == PlayerState.PREPARED ||
                state == PlayerState.PLAYBACK_COMPLETED;
    }

    public final boolean isCommandAllowed(PlayerCommand command) {
        return command.isAllowedIn(state);
    }

    public final boolean isStreamingSource() {
        boolean result = false;
        if (isActive()) {
            if (sourceType == DataSourceType.PATH_OR_URL) {
                String path = dataSource;
                result =
                        path != null &&
                                (
                                        (path.length() > 4 && "http:".equalsIgnoreCase(path.substring(0, 5))) ||
                                                (path.length() > 5 && "https:".equalsIgnoreCase(path.substring(0, 6))) ||
                                                (path.length() > 4 && "rtsp:".equalsIgnoreCase(path.substring(0, 5)))
                                );
            }
        }
        return result;
    }

    /**
     * Same test with the file: prefix only, again just for PATH_OR_URL sources while active.
     */
    public final boolean isFileSource() {
        boolean result = false;
        if (isActive()) {
            if (sourceType == DataSourceType.PATH_OR_URL) {
                String path = dataSource;
                result =
                        path != null &&
                                (path.length() > 4 && "file:".equalsIgnoreCase(path.substring(0, 5)));
            }
        }
        return result;
    }

    /**
     * Returns false without touching the player when the state disallows IS_PLAYING.
     */
    public final boolean isPlaying() {
        setCommand(PlayerCommand.IS_PLAYING);
        return (isCommandAllowed(PlayerCommand.IS_PLAYING) ? Boolean.valueOf(player.isPlaying()) : false);
    }

    public final boolean isPaused() {
        return state == PlayerState.PAUSED;
    }

    public final void pause() {
        setCommand(PlayerCommand.PAUSE);
        if (isCommandAllowed(PlayerCommand.PAUSE)) {
            player.pause();
            // Closes the running interval into the estimate: 30000 ms accumulated and a start 5000
            // ms ago leave 35000 and a stopped clock.
            if (trackingPosition && playStartMillis > 0) {
                accumulatedPosition += System.currentTimeMillis() - playStartMillis;
                playStartMillis = 0;
            }
            setState(PlayerState.PAUSED);
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Resets the same MediaPlayer in place, so its listeners stay attached; it runs in any state,
     * keeps sourceType and dataSource, and clears the estimate only while tracking.
     */
    public final void resetPlayer() {
        setCommand(PlayerCommand.RESET);
        player.reset();
        if (trackingPosition) {
            playStartMillis = 0;
            accumulatedPosition = 0;
        }
        setState(PlayerState.IDLE);
    }

    /**
     * Returns 0 when the state disallows the query.
     */
    public final int getCurrentPosition() {
        int result = 0;
        setCommand(PlayerCommand.GET_CURRENT_POSITION);
        if (isCommandAllowed(PlayerCommand.GET_CURRENT_POSITION)) {
            if (trackingPosition) {
                int playerPosition = player.getCurrentPosition();
                // While the player still reports 0, answer from the estimate: accumulated ms plus
                // time since playStartMillis if the clock runs; with neither set the answer stays
                // 0.
                if (playerPosition == 0) {
                    if (accumulatedPosition > 0 || playStartMillis > 0) {
                        result = (int) accumulatedPosition;
                        if (playStartMillis > 0) {
                            result += (System.currentTimeMillis() - playStartMillis);
                        }
                    }
                } else {
                    // The first nonzero report ends estimation; from then on the player's own
                    // value is returned directly.
                    accumulatedPosition = 0;
                    playStartMillis = 0;
                    trackingPosition = false;
                    result = playerPosition;
                }
            } else {
                result = player.getCurrentPosition();
            }
        }
        return result;
    }
}
