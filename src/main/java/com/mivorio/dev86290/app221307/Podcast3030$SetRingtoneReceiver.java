/*
 * Registered by Podcast3030 in onStart for the ringtone service's RINGTONE_SET and ERROR
 * broadcasts and unregistered in onStop; onReceive reads the action and compares it with those two
 * names.
 */
package com.mivorio.dev86290.app221307;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3030$SetRingtoneReceiver extends BroadcastReceiver
{

    final Podcast3030 activity;

    public Podcast3030$SetRingtoneReceiver(Podcast3030 podcast3030)
    {
        activity = podcast3030;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        if(!"com.mivorio.dev86290.app221307.SetRingtoneService.RINGTONE_SET".equals(s))
        {
            "com.mivorio.dev86290.app221307.SetRingtoneService.ERROR".equals(s);
        }
    }
}
