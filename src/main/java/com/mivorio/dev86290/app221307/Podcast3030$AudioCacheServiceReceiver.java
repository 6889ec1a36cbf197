/*
 * Listens for the audio cache service's broadcasts on behalf of the Podcast3030 activity it was
 * built with, and reflects them in that activity. A STATUS_CHANGE, or a LOADED broadcast for the
 * activity's cache file, redraws the list rows. A DELETED broadcast for an item of the current
 * playlist shows a toast. A DOWNLOADED or ALREADY_IN_CACHE broadcast that carries AUTOPLAY starts
 * the audio service on that track. It reads the activity's playlist and audioService fields
 * directly, so either may be null while the activity is still loading or binding.
 */
package com.mivorio.dev86290.app221307;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3030$AudioCacheServiceReceiver extends BroadcastReceiver
{

    /**
     * Set once in the constructor; every branch reads and changes the activity's state through it.
     */
    final Podcast3030 activity;

    public Podcast3030$AudioCacheServiceReceiver(Podcast3030 podcast3030)
    {
        activity = podcast3030;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Podcast3030.userActionFlag();
        String s = intent.getAction();
        if("com.mivorio.dev86290.app221307.AudioCache.broadcast.STATUS_CHANGE".equals(s))
        {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        } else
        if(!"com.mivorio.dev86290.app221307.AudioCache.broadcast.DOWNLOADED".equals(s) && !"com.mivorio.dev86290.app221307.AudioCache.broadcast.ALREADY_IN_CACHE".equals(s))
        {
            if("com.mivorio.dev86290.app221307.AudioCache.broadcast.DELETED".equals(s))
            {
                String uri = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.FROM_URI");
                // The toast appears only when the deleted uri belongs to the playlist on screen; a
                // null or empty extra, or no playlist yet, skips it.
                if(uri != null && uri.length() > 0 && activity.playlist != null && activity.playlist.indexOfUri(uri) != -1)
                    Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            } else
            if("com.mivorio.dev86290.app221307.AudioCache.broadcast.LOADED".equals(s))
            {
                String fileName = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.FILENAME");
                // Only the load of this cache file name matters. startCacheStatusRefresh then runs
                // a new PlaylistLoader, and the adapter is told to redraw.
                if(fileName != null && fileName.equals("Podcast3030_cache.dat"))
                {
                    Podcast3030.startCacheStatusRefresh(activity);
                    BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                    if(adapter != null)
                        adapter.notifyDataSetChanged();
                }
            } else
            if(!"com.mivorio.dev86290.app221307.AudioCache.broadcast.CANCELLED".equals(s))
            {
                "com.mivorio.dev86290.app221307.AudioCache.broadcast.ERROR".equals(s);
            }
        } else
        {
            String uri = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.FROM_URI");
            if(uri != null && uri.length() > 0)
            {
                int index;
                if(activity.playlist != null)
                    index = activity.playlist.indexOfUri(uri);
                else
                    index = -1;
                // An index of -1 means the finished uri is not in this playlist, so nothing plays.
                // AUTOPLAY counts as false when the extra is absent.
                if(index != -1 && intent.getBooleanExtra("com.mivorio.dev86290.app221307.extra.AUTOPLAY", false))
                {
                    // A bound service is handed this playlist first, so the TRACK_INDEX in the
                    // play intent refers to the same list. With no bound service, the intent
                    // starts it and bindAudioService connects afterwards.
                    if(activity.audioService != null)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.applyPlaylist();
                        activity.audioService.setUserAction(Podcast3030.userActionFlag());
                    }
                    Intent playIntent = new Intent("com.mivorio.dev86290.app221307.audio.action.PLAY", null, activity, AudioService.class);
                    playIntent.putExtra("com.mivorio.dev86290.app221307.extra.TRACK_INDEX", index);
                    playIntent.putExtra("com.mivorio.dev86290.app221307.extra.PLAYER_TYPE", 2);
                    activity.startService(playIntent);
                    activity.bindAudioService();
                }
            }
        }
    }
}
