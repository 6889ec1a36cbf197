package com.mivorio.dev86290.app221307;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies an episode into the shared Ringtones, Notifications or Alarms folder through the media
 * store and makes it the default sound of its type; answers with RINGTONE_SET, or ERROR when the
 * episode cannot be copied or set.
 */
public final class SetRingtoneService extends IntentService {
    static final String AUDIO_ITEM = "com.mivorio.dev86290.app221307.SetRingtoneService.AUDIO_ITEM";
    static final String AUDIO_FOLDER = "com.mivorio.dev86290.app221307.SetRingtoneService.AUDIO_FOLDER";
    /**
     * RingtoneManager.TYPE_RINGTONE (1), TYPE_NOTIFICATION (2) or TYPE_ALARM (4).
     */
    static final String RINGTONE_TYPE = "com.mivorio.dev86290.app221307.SetRingtoneService.RINGTONE_TYPE";
    static final String RINGTONE_SET = "com.mivorio.dev86290.app221307.SetRingtoneService.RINGTONE_SET";
    static final String ERROR = "com.mivorio.dev86290.app221307.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(AUDIO_ITEM);
        String folder = intent.getStringExtra(AUDIO_FOLDER);
        int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        // Every path that does not reach the end broadcasts ERROR.
        String action = ERROR;
        ContentResolver resolver = getContentResolver();
        Uri sound = null;
        try {
            // The source is opened before the entry is inserted, so a source that cannot be opened
            // leaves no media store entry behind.
            InputStream in = openSource(item, folder);
            sound = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, describe(item, type));
            // copy closes both streams, even when it fails.
            copy(in, resolver.openOutputStream(sound));
            ContentValues done = new ContentValues();
            // Clearing IS_PENDING only after the whole file is written keeps a half-written sound
            // out of other apps' view.
            done.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(sound, done, null, null);
            // The new entry is made the default only once it is complete and visible.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
            action = RINGTONE_SET;
        } catch (IOException e) {
            // A copy that broke off is not kept.
            if (sound != null)
                resolver.delete(sound, null, null);
        } catch (SecurityException e) {
            // The user has not let the app change system settings.
        }
        // Sent only to this app's own receivers, with RINGTONE_SET or ERROR as the action.
        sendBroadcast(new Intent(action).setPackage(getPackageName()));
    }

    /**
     * An asset is read under the playlist's asset folder (the uri alone when there is none), as
     * the track info does; a remote episode is read from its downloaded file when there is one,
     * else from its URL.
     */
    private InputStream openSource(AudioItem item, String folder) throws IOException {
        String uri = item.getUri();
        if (item.isAsset())
            return getAssets().open(folder != null && !"".equals(folder) ? folder + "/" + uri : uri);
        // This is the cached file's path for the uri. When the file is present, the copy needs no
        // network.
        File downloaded = new File(AudioCacheMap.EMPTY.getAlias(uri));
        if (downloaded.exists())
            return new FileInputStream(downloaded);
        return new URL(uri).openStream();
    }

    /**
     * The media store entry, pending until its file is written: the file goes into the folder of
     * its sound type and is listed as that type only.
     */
    private static ContentValues describe(AudioItem item, int type) {
        String folder;
        if (type == RingtoneManager.TYPE_NOTIFICATION)
            folder = Environment.DIRECTORY_NOTIFICATIONS;
        else if (type == RingtoneManager.TYPE_ALARM)
            folder = Environment.DIRECTORY_ALARMS;
        else
            folder = Environment.DIRECTORY_RINGTONES;
        // The display name is guessed from the uri, and the MIME type from the name's extension.
        // An unknown extension is stored as audio/mpeg.
        String name = URLUtil.guessFileName(item.getUri(), null, null);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name));
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        // The entry stays pending until onHandleIntent clears the flag after the copy.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        values.put(MediaStore.Audio.AudioColumns.ARTIST, item.getArtist());
        // Exactly one of the three sound flags is true, and it matches the folder chosen above.
        // Any type that is not notification or alarm counts as a ringtone.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        return values;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
        } finally {
            out.close();
            in.close();
        }
    }
}
