package com.mivorio.dev86290.app221307;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.BaseAdapter;

/**
 * The list screen's binding to AudioService: on connect the screen's playlist and the service's
 * are brought together, and the rows show the service's state.
 */
final class AudioServiceConnection implements ServiceConnection {

    final Podcast3030 activity;

    AudioServiceConnection(Podcast3030 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder; any other binder fails this cast with a
        // ClassCastException.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        // The sync runs only after audioService and serviceBound are set, so it sees the bound
        // service.
        Podcast3030.syncServicePlaylist(activity, activity.playlist);
        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The options menu is rebuilt now that the service is bound.
        activity.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the references are dropped; the playlist and the rows are left as they were.
        activity.serviceBound = false;
        activity.audioService = null;
    }
}
