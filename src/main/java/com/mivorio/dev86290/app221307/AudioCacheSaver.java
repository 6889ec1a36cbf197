/*
 * Turns the AudioCacheMap parcelled into the intent into one JSON text and writes it to the named
 * private file, replacing it whole. The JSON is fully built before the file is opened, so a
 * JSONException leaves the old file unchanged.
 */
package com.mivorio.dev86290.app221307;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * Writes the AudioCacheMap it is given to the named file in the app's files folder as JSON, one
 * object per uri, and answers SAVED or ERROR with the file name.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev86290.app221307.extra.FILENAME");
        AudioCacheMap map = intent.getParcelableExtra("com.mivorio.dev86290.app221307.extra.AUDIO_CACHE");
        Intent result = new Intent();
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.mivorio.dev86290.app221307.extra.FILENAME", fileName);
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, CacheItem> entry : map.items.entrySet()) {
                CacheItem item = entry.getValue();
                JSONObject itemJson = new JSONObject();
                itemJson.put("position", item.position);
                // The state is stored by its enum name so AudioCacheLoader can rebuild it with
                // CacheState.valueOf; the four keys here must match the ones it reads.
                itemJson.put("state", item.state.name());
                itemJson.put("path", item.path);
                itemJson.put("downloaded", item.downloaded);
                json.put(entry.getKey(), itemJson);
            }
            // MODE_PRIVATE truncates, so a cache with fewer uris drops the old entries.
            OutputStream out = openFileOutput(fileName, MODE_PRIVATE);
            try {
                out.write(json.toString().getBytes("UTF-8"));
            } finally {
                // Closing in finally releases the stream even when the write fails; that failure
                // still ends as ERROR.
                out.close();
            }
            result.setAction("com.mivorio.dev86290.app221307.AudioCacheSaver.broadcast.SAVED");
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            result.setAction("com.mivorio.dev86290.app221307.AudioCacheSaver.broadcast.ERROR");
        }
        // Sent on success and on failure alike, always carrying the file name.
        sendBroadcast(result);
    }
}
