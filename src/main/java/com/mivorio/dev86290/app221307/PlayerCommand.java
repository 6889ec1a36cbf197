/*
 * Each constant pairs a flag saying whether issuing it should be remembered with the fixed set of
 * player states it may be sent in, and the two accessors below expose exactly these.
 */
package com.mivorio.dev86290.app221307;

import java.util.EnumSet;

/**
 * Commands MediaPlayerWrapper sends to its MediaPlayer, each with the states MediaPlayer's state
 * diagram allows it in. A command outside its states puts a real player into ERROR, so the wrapper
 * checks first.
 */
public enum PlayerCommand {

    /**
     * The empty set makes isAllowedIn false for every state.
     */
    NONE(true, EnumSet.noneOf(PlayerState.class)),
    SET_DATA_SOURCE(true, EnumSet.of(PlayerState.IDLE)),
    /**
     * STOPPED is listed, so a stopped player can be prepared again without a reset.
     */
    PREPARE_ASYNC(true, EnumSet.of(PlayerState.INITIALIZED, PlayerState.STOPPED)),
    START(true, EnumSet.of(PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED,
            PlayerState.PLAYBACK_COMPLETED)),
    /**
     * PAUSED is listed, so a repeated pause is accepted.
     */
    PAUSE(true, EnumSet.of(PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED)),
    SEEK_TO(true, EnumSet.of(PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED,
            PlayerState.PLAYBACK_COMPLETED)),
    /**
     * The only constant whose set includes ERROR.
     */
    RESET(true, EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.PREPARED,
            PlayerState.STARTED, PlayerState.PAUSED, PlayerState.STOPPED,
            PlayerState.PLAYBACK_COMPLETED, PlayerState.ERROR)),
    SET_LOOPING(true, EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED,
            PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED,
            PlayerState.PLAYBACK_COMPLETED)),
    SET_VOLUME(true, EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED,
            PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED,
            PlayerState.PLAYBACK_COMPLETED)),
    // Queries change nothing, so they are not recorded as the last command.
    IS_PLAYING(false, EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.PREPARED,
            PlayerState.STARTED, PlayerState.PAUSED, PlayerState.STOPPED,
            PlayerState.PLAYBACK_COMPLETED)),
    GET_CURRENT_POSITION(false, EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED,
            PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.STOPPED,
            PlayerState.PLAYBACK_COMPLETED));

    private final boolean recorded;
    /**
     * No method hands this set out, so the sets fixed above are the only ones isAllowedIn reads.
     */
    private final EnumSet<PlayerState> allowedStates;

    PlayerCommand(boolean recorded, EnumSet<PlayerState> allowedStates) {
        this.recorded = recorded;
        this.allowedStates = allowedStates;
    }

    public final boolean isRecorded() {
        return recorded;
    }

    /**
     * For example, START.isAllowedIn(PlayerState.IDLE) is false because IDLE is not in START's
     * set, while SET_DATA_SOURCE.isAllowedIn(PlayerState.IDLE) is true.
     */
    public final boolean isAllowedIn(PlayerState state) {
        return allowedStates.contains(state);
    }
}
