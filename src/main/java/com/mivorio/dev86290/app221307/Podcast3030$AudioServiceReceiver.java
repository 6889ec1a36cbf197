/*
 * Updates the Podcast3030 screen from the audio service's broadcasts, but only while the service
 * plays a playlist with the same source as the one on screen. STATE_CHANGED redraws the list rows,
 * POSITION_CHANGED moves the seek bar and the current-time text, and ERROR puts the error message
 * in the track title view.
 */
package com.mivorio.dev86290.app221307;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast3030$AudioServiceReceiver extends BroadcastReceiver
{

    final Podcast3030 activity;

    public Podcast3030$AudioServiceReceiver(Podcast3030 podcast3030)
    {
        activity = podcast3030;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        // Broadcasts about another playlist are dropped here, so the rows and seek bar never show
        // another list's progress.
        if(activity.isPlayingThisPlaylist())
        {
            if("com.mivorio.dev86290.app221307.broadcast.STATE_CHANGED".equals(s))
            {
                intent.getStringExtra("com.mivorio.dev86290.app221307.extra.STATE");
                intent.getIntExtra("com.mivorio.dev86290.app221307.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            } else
            if("com.mivorio.dev86290.app221307.broadcast.POSITION_CHANGED".equals(s))
            {
                // onStop sets seekBar to null, so a position update arriving after that takes the
                // else branch and changes nothing on screen.
                if(activity.seekBar != null)
                {
                    int i = intent.getIntExtra("com.mivorio.dev86290.app221307.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(i);
                    Podcast3030.setCurrentTime(activity, Podcast3030.formatPosition(i));
                } else
                {
                    Podcast3030.positionLoggingEnabled();
                }
            } else
            if("com.mivorio.dev86290.app221307.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(s))
            {
                Podcast3030.nowPlayingLoggingEnabled();
            } else
            if(!"com.mivorio.dev86290.app221307.broadcast.TRACK_CHANGED".equals(s) && "com.mivorio.dev86290.app221307.broadcast.ERROR".equals(s))
            {
                // A null message leaves the title text as it was.
                String message = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.ERROR_MESSAGE");
                if(message != null)
                    Podcast3030.showTrackTitle(activity, message);
            }
        }
    }
}
