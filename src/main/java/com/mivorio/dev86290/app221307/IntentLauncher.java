package com.mivorio.dev86290.app221307;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

final class IntentLauncher {

    private IntentLauncher() {
    }

    /**
     * Opens the url in the activity that views it, usually the browser; throws
     * ActivityNotFoundException when there is none.
     */
    static void openUrl(Context context, String url) {
        // context must be an Activity, because no FLAG_ACTIVITY_NEW_TASK is set and other contexts
        // need it.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
