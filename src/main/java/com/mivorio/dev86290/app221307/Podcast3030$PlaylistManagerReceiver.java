/*
 * Applies the playlist manager service's results to the Podcast3030 activity. A loaded or expanded
 * playlist from the intent extra replaces the activity's playlist and takes the default repeat
 * mode and the activity's playback order. It is then synced with the audio service and attached to
 * the list; a loaded one is also saved. PLAYLIST_NOT_LOADED makes the activity expand the playlist
 * instead, and an ERROR whose status is ERROR_EXPANDING hides the refresh spinner.
 */
package com.mivorio.dev86290.app221307;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3030$PlaylistManagerReceiver extends BroadcastReceiver
{

    final Podcast3030 activity;

    public Podcast3030$PlaylistManagerReceiver(Podcast3030 podcast3030)
    {
        activity = podcast3030;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        boolean pushToService = false;
        String s = intent.getAction();
        if("com.mivorio.dev86290.app221307.Podcast3030.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(s))
        {
            // pushToService is computed against the old playlist, before the replacement, so the
            // service is pushed the new list only when it had none or the same source.
            if(activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().hasSameSource(activity.playlist)))
                pushToService = true;
            RepeatMode repeatmode = Podcast3030.defaultRepeatMode();
            PlaybackOrder playbackorder = activity.getPlaybackOrder();
            Playlist playlist = intent.getParcelableExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.PLAYLIST");
            // A broadcast without the PLAYLIST extra changes nothing, so the old playlist and menu
            // stay as they were.
            if(playlist != null)
            {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatmode);
                activity.playlist.setPlaybackOrder(playbackorder);
                // The sync runs before the adapter is attached, so any current index carried over
                // from the service is already set when the rows are drawn.
                Podcast3030.syncServicePlaylist(activity, activity.playlist);
                Podcast3030.attachListAdapter(activity, activity.getListView());
                // Only the loaded path saves here; the expand request built in expandPlaylist
                // already carries SAVE_AFTER_EXPANDING true.
                activity.savePlaylist();
                if(pushToService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }
                Podcast3030.playlistLoggingEnabled();
                Podcast3030.positionLoggingEnabled();
                Podcast3030.userActionFlag();
                activity.invalidateOptionsMenu();
            }
        } else
        if("com.mivorio.dev86290.app221307.Podcast3030.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(s))
        {
            // A failed load falls back to expanding. When the expander builds a playlist, that
            // sends the manager's EXPAND action and shows the refresh spinner.
            activity.expandPlaylist();
        } else
        if("com.mivorio.dev86290.app221307.Podcast3030.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(s))
        {
            if(activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().hasSameSource(activity.playlist)))
                pushToService = true;
            RepeatMode repeatmode = Podcast3030.defaultRepeatMode();
            PlaybackOrder playbackorder = activity.getPlaybackOrder();
            Playlist playlist = intent.getParcelableExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.PLAYLIST");
            if(playlist != null)
            {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatmode);
                activity.playlist.setPlaybackOrder(playbackorder);
                Podcast3030.syncServicePlaylist(activity, activity.playlist);
                Podcast3030.attachListAdapter(activity, activity.getListView());
                if(pushToService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }
                Podcast3030.userActionFlag();
                activity.invalidateOptionsMenu();
            }
            // The spinner is hidden even when the extra is missing, because the expand request has
            // finished either way.
            activity.hideRefreshSpinner();
        } else
        if(!"com.mivorio.dev86290.app221307.Podcast3030.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(s) && "com.mivorio.dev86290.app221307.Podcast3030.PlaylistManager.broadcast.ERROR".equals(s))
        {
            String status = intent.getStringExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.STATUS");
            if(status != null)
            {
                // valueOf throws IllegalArgumentException if the status is not an ErrorKind name;
                // of the valid kinds, only ERROR_EXPANDING has an effect.
                ErrorKind errorkind = ErrorKind.valueOf(status);
                switch(errorkind)
                {
                case ERROR_EXPANDING:
                    activity.hideRefreshSpinner();
                    break;

                default:
                    break;
                }
            }
        }
    }
}
