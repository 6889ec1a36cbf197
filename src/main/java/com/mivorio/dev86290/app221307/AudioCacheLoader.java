package com.mivorio.dev86290.app221307;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;

/**
 * Reads the named file that AudioCacheSaver wrote into a new AudioCacheMap and answers LOADED with
 * it, or ERROR. A file never saved loads as an empty map, so the service still takes it as its
 * current file and saves it later.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.FILENAME");
        Intent result = new Intent();
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // The file name goes back with either answer, so the receiver can tell which load it heard
        // about.
        result.putExtra("com.mivorio.dev86290.app221307.extra.FILENAME", fileName);
        try {
            AudioCacheMap map = new AudioCacheMap();
            // A missing file is not an error: the map stays empty and LOADED still goes out.
            if (getFileStreamPath(fileName).exists()) {
                JSONObject json = new JSONObject(PlaylistStore.readText(openFileInput(fileName)));
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject itemJson = json.getJSONObject(key);
                    // This runs first because it creates the item. A new map has no listener yet,
                    // so no change is reported.
                    map.putItemWithIndex(key, itemJson.getInt("position"), CacheState.valueOf(itemJson.getString("state")));
                    map.putString(key, itemJson.getString("path"));
                    map.putBoolean(key, itemJson.getBoolean("downloaded"));
                }
            }
            result.setAction("com.mivorio.dev86290.app221307.AudioCacheLoader.broadcast.LOADED");
            result.putExtra("com.mivorio.dev86290.app221307.extra.AUDIO_CACHE", map);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            result.setAction("com.mivorio.dev86290.app221307.AudioCacheLoader.broadcast.ERROR");
        }
        sendBroadcast(result);
    }
}
