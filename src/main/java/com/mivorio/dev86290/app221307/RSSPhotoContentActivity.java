package com.mivorio.dev86290.app221307;

import android.content.Intent;
import android.os.Bundle;

/**
 * The content screen of a photo feed: its pages offer the photo options the extras
 * PHOTO_WALLPAPER, PHOTO_DOWNLOAD and PHOTO_TEXT turn on.
 */
public final class RSSPhotoContentActivity extends RSSClassicContentActivity {

    /**
     * The options go into contentOptions before super.onCreate, so they are already set for
     * whatever it does with them. A missing extra means the option is off.
     */
    @Override
    public void onCreate(Bundle bundle) {
        Intent intent = getIntent();
        contentOptions.putBoolean("PHOTO_WALLPAPER", intent.getBooleanExtra("PHOTO_WALLPAPER", false));
        contentOptions.putBoolean("PHOTO_DOWNLOAD", intent.getBooleanExtra("PHOTO_DOWNLOAD", false));
        contentOptions.putBoolean("PHOTO_TEXT", intent.getBooleanExtra("PHOTO_TEXT", false));
        super.onCreate(bundle);
    }
}
