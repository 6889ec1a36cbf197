package com.mivorio.dev86290.app221307;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The podcast's preferences screen; the playback mode it saves decides how an episode that is
 * not downloaded is played.
 */
public final class PodcastPreferences extends SherlockPreferenceActivity {

    /**
     * Key of the playback mode, saved as a PlaybackMode name.
     */
    static final String KEY_PLAYBACK_MODE = "playback_mode";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        addPreferencesFromResource(R.xml.podcast_preferences);
    }

    /**
     * The saved playback mode; STREAM until another one is chosen.
     */
    static PlaybackMode getPlaybackMode(Context context) {
        // With no value saved under the key, the default is STREAM's name.
        String mode = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_PLAYBACK_MODE, PlaybackMode.STREAM.name());
        // valueOf throws IllegalArgumentException when the saved text names no PlaybackMode
        // constant, so saved values must stay enum names.
        return PlaybackMode.valueOf(mode);
    }
}
