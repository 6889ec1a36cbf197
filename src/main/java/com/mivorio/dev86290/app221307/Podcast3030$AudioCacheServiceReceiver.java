package com.mivorio.dev86290.app221307;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Reacts to audio cache broadcasts: refreshes rows on status changes, notes deletions for this
 * playlist, and starts playback when an AUTOPLAY download of one of its items finishes.
 */
public class Podcast3030$AudioCacheServiceReceiver extends BroadcastReceiver
{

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
            BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        } else
        if(!"com.mivorio.dev86290.app221307.AudioCache.broadcast.DOWNLOADED".equals(s) && !"com.mivorio.dev86290.app221307.AudioCache.broadcast.ALREADY_IN_CACHE".equals(s))
        {
            if("com.mivorio.dev86290.app221307.AudioCache.broadcast.DELETED".equals(s))
            {
                String s8 = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.FROM_URI");
                if(s8 != null && s8.length() > 0 && activity.playlist != null && activity.playlist.indexOfUri(s8) != -1)
                    Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), 1).show();
            } else
            if("com.mivorio.dev86290.app221307.AudioCache.broadcast.LOADED".equals(s))
            {
                String s9 = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.FILENAME");
                // Only a load of this podcast's cache file triggers a refresh of the cache status;
                // loads for other files are ignored.
                if(s9 != null && s9.equals("Podcast3030_cache.dat"))
                {
                    Podcast3030.startCacheStatusRefresh(activity);
                    BaseAdapter baseadapter1 = (BaseAdapter)activity.getListAdapter();
                    if(baseadapter1 != null)
                        baseadapter1.notifyDataSetChanged();
                }
            } else
            if(!"com.mivorio.dev86290.app221307.AudioCache.broadcast.CANCELLED".equals(s))
            {
                "com.mivorio.dev86290.app221307.AudioCache.broadcast.ERROR".equals(s);
            }
        } else
        {
            String s7 = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.FROM_URI");
            if(s7 != null && s7.length() > 0)
            {
                int l;
                if(activity.playlist != null)
                    l = activity.playlist.indexOfUri(s7);
                else
                    l = -1;
                // Autoplay happens only when the downloaded uri is in this playlist, giving its
                // index for TRACK_INDEX. The service's playlist is set first so that index refers
                // to this list.
                if(l != -1 && intent.getBooleanExtra("com.mivorio.dev86290.app221307.extra.AUTOPLAY", false))
                {
                    if(activity.audioService != null)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.applyPlaylist();
                        AudioService audioservice = activity.audioService;
                        audioservice.setUserAction(Podcast3030.userActionFlag());
                    }
                    Intent intent1 = new Intent("com.mivorio.dev86290.app221307.audio.action.PLAY", null, activity, AudioService.class);
                    intent1.putExtra("com.mivorio.dev86290.app221307.extra.TRACK_INDEX", l);
                    intent1.putExtra("com.mivorio.dev86290.app221307.extra.PLAYER_TYPE", 2);
                    activity.startService(intent1);
                    // Binding afterward lets the screen follow the playback it just started.
                    activity.bindAudioService();
                }
            }
        }
    }
}
