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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies an episode to the public Ringtones, Notifications or Alarms folder, adds it to the media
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
        String action = ERROR;
        File file = new File(getSoundFolder(type), URLUtil.guessFileName(item.getUri(), null, null));
        try {
            copy(openSource(item, folder), file);
            Uri sound = addToMediaStore(file, item, type);
            if (sound != null) {
                RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
                action = RINGTONE_SET;
            }
        } catch (IOException e) {
e.printStackTrace();
            // No partial copy is left behind.
            file.delete();
        } catch (SecurityException e) {
e.printStackTrace();
            // The user has not let the app change system settings.
        }
        System.err.println("DBG action=" + action);
        sendBroadcast(new Intent(action).setPackage(getPackageName()));
    }

    private static File getSoundFolder(int type) {
        String name;
        if (type == RingtoneManager.TYPE_NOTIFICATION)
            name = Environment.DIRECTORY_NOTIFICATIONS;
        else if (type == RingtoneManager.TYPE_ALARM)
            name = Environment.DIRECTORY_ALARMS;
        else
            name = Environment.DIRECTORY_RINGTONES;
        return Environment.getExternalStoragePublicDirectory(name);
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
        File downloaded = new File(AudioCacheMap.EMPTY.getAlias(uri));
        if (downloaded.exists())
            return new FileInputStream(downloaded);
        return new URL(uri).openStream();
    }

    private static void copy(InputStream in, File to) throws IOException {
        to.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(to);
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

    /**
     * Replaces any earlier entry of the same file, so the sound is listed once.
     */
    private Uri addToMediaStore(File file, AudioItem item, int type) {
        String path = file.getAbsolutePath();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
        values.put(MediaStore.Audio.AudioColumns.ARTIST, item.getArtist());
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        ContentResolver resolver = getContentResolver();
        resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
        return resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }
}
