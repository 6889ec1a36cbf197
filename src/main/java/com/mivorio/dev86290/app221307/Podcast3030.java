/*
 * Runs the podcast episode list screen. It loads or builds the playlist, shows it with a context
 * menu per row, and drives playback, downloads and ringtone setting by sending intents to the
 * audio, cache, playlist-manager and ringtone services. onStart binds the audio and cache services
 * and registers four receivers; onStop saves the playlist, unbinds and unregisters them, so
 * service fields may be null whenever the screen is not started. The playlist field is shared with
 * the receivers, which replace it when the manager finishes. List scroll, dialog text and refresh
 * state survive restarts through the instance bundle and preferences.
 */
package com.mivorio.dev86290.app221307;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Podcast3030 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Created by startCacheStatusRefresh after the cache file loads, and cancelled and cleared in
     * onStop.
     */
    PlaylistLoader playlistLoader;
    private View trackInfoView;
    /**
     * Scroll offset of the track-info dialog's scroll view, written in onSaveInstanceState and
     * read back in onCreate; resetTrackInfoScroll sets it to 0.
     */
    int trackInfoScrollY;
    /**
     * Text for the track-info dialog (dialog 2), saved and restored through the instance bundle.
     * In onPrepareDialog a null or empty title shows a placeholder, while the other fields hide
     * their rows.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info was requested from the context menu. It is set before showDialog(3),
     * saved as GettingTrackInfo, and cleared by clearTrackInfoItem, onDestroy or a failed asset
     * open.
     */
    AudioItem trackInfoItem;
    /**
     * The metadata task started for dialog 3; onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Set from Playlist.isExpandable. In onCreate it decides between asking the manager to load
     * and building from assets, and in onStop whether to save.
     */
    private boolean playlistExpandable;
    private boolean retainingConfiguration;
    /**
     * List scroll state from the bundle, held from onRestoreInstanceState until onResume applies
     * it once and clears it.
     */
    private Parcelable listState;
    /**
     * The refresh action item. It is null until onCreateOptionsMenu finds it, and stays null when
     * the menu has no refresh item.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner requested before the menu existed, so onCreateOptionsMenu can show it once
     * refreshMenuItem is found.
     */
    private boolean refreshInProgress;
    /**
     * Whether the refresh item stays in the options menu; it is set only for an expandable
     * playlist.
     */
    private boolean refreshActionNeeded;
    /**
     * Saved in the bundle; together with trackInfoItem it makes onCreate ask for a playlist with a
     * max age of 0.
     */
    boolean showingTrackInfo;
    /**
     * Added to each list position to get a playlist index. It is private and never assigned in
     * this class, so it stays 0 and positions equal indices.
     */
    private int playlistOffset;
    /**
     * The list on screen. PlaylistManagerReceiver replaces it when a load or expand finishes, and
     * it may be null before then.
     */
    Playlist playlist;
    CacheStore trackSource;
    /**
     * Cleared in onStop; AudioServiceReceiver moves it only while it is non-null.
     */
    SeekBar seekBar;
    /**
     * Looked up on first use by setCurrentTime and kept afterwards.
     */
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView albumArtView;
    private String statusText;
    /**
     * The only assignment in this file is onDestroy clearing it, so every use here checks it for
     * null first.
     */
    AudioService audioService;
    private Podcast3030$AudioServiceReceiver audioServiceReceiver;
    boolean audioCacheBound;
    /**
     * Blocks a second cache bindService call while one is in flight; onStop resets both cache
     * flags after unbinding.
     */
    private boolean audioCacheBinding;
    AudioCacheService audioCacheService;
    private Podcast3030$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast3030$SetRingtoneReceiver ringtoneReceiver;
    private Podcast3030$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * -1 marks a colour not yet read; onCreate fills it from the theme once.
     */
    int themeColor;
    /**
     * Re-read from preferences on each onStart.
     */
    private PlaybackMode playerType;
    /**
     * A single toast reused by applyRepeatMode, so quick repeat taps replace its text instead of
     * stacking toasts.
     */
    private Toast toast;
    boolean serviceBound;
    /**
     * Stops bindAudioService from issuing a second bind before the first one connects; onStop
     * clears it together with serviceBound.
     */
    private boolean bindPending;
    /**
     * These four flags gate the context menu's ringtone, notification, alarm and share actions;
     * only sharing starts enabled.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    /**
     * When false, onCreateOptionsMenu removes the share action.
     */
    private boolean shareMenuVisible;
    boolean trackInfoRequested;
    /**
     * Created along with the activity, so the track-info runnables it posts run on that thread's
     * looper.
     */
    private final Handler handler;
    private ServiceConnection audioServiceConnection;
    private ServiceConnection audioCacheConnection;
    private ProgressTicker downloadListener;
    Runnable progressUpdater;

    /**
     * Field defaults are set here rather than in onCreate, so they already hold before any
     * lifecycle call; the connections and callbacks each keep a reference to this activity.
     */
    public Podcast3030()
    {
        themeColor = -1;
        playerType = PlaybackMode.STREAM;
        toast = null;
        serviceBound = false;
        bindPending = false;
        ringtoneEnabled = false;
        notificationEnabled = false;
        alarmEnabled = false;
        shareEnabled = true;
        shareMenuVisible = true;
        trackInfoRequested = false;
        handler = new Handler();
        audioServiceConnection = new AudioServiceConnection(this);
        audioCacheConnection = new PodcastCacheServiceConnection(this);
        downloadListener = new ProgressTicker(new ProgressTickerCallback(this));
        progressUpdater = new ProgressUpdaterRunnable(this);
    }

    /**
     * Turns a position from a POSITION_CHANGED broadcast into the current-time text through
     * TimeFormatter.
     */
    static String formatPosition(int i)
    {
        return TimeFormatter.formatTime(i);
    }

    /**
     * From API 33 registerReceiver takes an export flag. RECEIVER_NOT_EXPORTED keeps these
     * receivers from getting broadcasts sent by other apps, and older releases fall back to the
     * two-argument call.
     */
    private void registerAppReceiver(BroadcastReceiver broadcastreceiver, IntentFilter intentfilter)
    {
        if(Build.VERSION.SDK_INT >= 33)
            registerReceiver(broadcastreceiver, intentfilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(broadcastreceiver, intentfilter);
    }

    /**
     * Builds share text for an item: the listening_to prefix and the title, then whichever of
     * artist, album and date are non-empty, in parentheses and joined by commas, then a space and
     * the uri. For example, title T with only artist A gives prefix T (A) followed by the uri.
     * Without a title the text is the prefix and the uri; with neither, or a null item, it is
     * empty.
     */
    private String getNowPlayingText(AudioItem audioitem)
    {
        String s = "";
        if(audioitem != null)
        {
            String listeningTo = getString(R.string.listening_to);
            String title = audioitem.getTitle();
            if(title != null && title.length() > 0)
            {
                String heading = listeningTo + " " + title;
                String artist = audioitem.getArtist();
                String album = audioitem.getAlbum();
                String pubDate = audioitem.getPubDate();
                boolean hasArtist;
                boolean hasAlbum;
                boolean hasDate;
                String withDetails;
                if(artist != null && artist.length() > 0)
                    hasArtist = true;
                else
                    hasArtist = false;
                if(album != null && album.length() > 0)
                    hasAlbum = true;
                else
                    hasAlbum = false;
                if(pubDate != null && pubDate.length() > 0)
                    hasDate = true;
                else
                    hasDate = false;
                withDetails = heading;
                if(hasArtist || hasAlbum || hasDate)
                {
                    String details = heading + " (";
                    if(hasArtist)
                    {
                        details = details + artist;
                        if(hasAlbum)
                            details = details + ", " + album;
                        // DateParser turns the feed's date string into a Date, and
                        // FORMAT_ABBREV_ALL shortens the month name in the shown date.
                        if(hasDate)
                            details = details + ", " + DateUtils.formatDateTime(this, DateParser.parse(pubDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    } else
                    if(hasAlbum)
                    {
                        details = details + album;
                        if(hasDate)
                            details = details + ", " + DateUtils.formatDateTime(this, DateParser.parse(pubDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    } else
                    if(hasDate)
                        details = details + DateUtils.formatDateTime(this, DateParser.parse(pubDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    withDetails = details + ")";
                }
                s = withDetails;
                // s is never empty here, because heading already holds the prefix and the title, so
                // a space always comes before the uri.
                if(s.length() > 0)
                    s = withDetails + " ";
                return s + audioitem.getUri();
            }
            String uri = audioitem.getUri();
            if(uri != null && uri.length() > 0)
                return listeningTo + " " + audioitem.getUri();
        }
        return s;
    }

    /**
     * Sends the item at index i to SetRingtoneService; j is the RingtoneManager type and must
     * be one that getRingtoneTypeName accepts, or building the error message throws. External
     * storage has to be mounted, and live streams are turned down with a toast.
     */
    private void setAsRingtone(int i, int j)
    {
        if("mounted".equals(Environment.getExternalStorageState()))
        {
            if(playlist != null)
            {
                AudioItem audioitem = null;
                // An out-of-range index leaves audioitem null, so the could-not-get-item toast is
                // shown instead of an exception being thrown.
                if(playlist.isValidIndex(i))
                    audioitem = playlist.getItem(i);
                if(audioitem != null)
                {
                    if(audioitem.getSourceType().isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(j)), Toast.LENGTH_LONG).show();
                    } else
                    {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev86290.app221307.SetRingtoneService.AUDIO_ITEM", audioitem);
                        intent.putExtra("com.mivorio.dev86290.app221307.SetRingtoneService.AUDIO_FOLDER", playlist.getAssetFolder());
                        intent.putExtra("com.mivorio.dev86290.app221307.SetRingtoneService.RINGTONE_TYPE", j);
                        startService(intent);
                    }
                } else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else
            {
                Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
            }
        } else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(j)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates the PlaylistAdapter on first use; otherwise it points the existing adapter at the
     * current playlist and cache service. It then scrolls to the listIndex and listTop saved by
     * savePlaybackState, falling back to row 0 at offset 0 when none are saved. A null list view
     * skips all of it.
     */
    private void restoreListAdapter(ListView listview)
    {
        SharedPreferences sharedpreferences;
        int i;
        int j;
        if(listview != null)
        {
            if(getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService));
            } else
            {
                PlaylistAdapter playlistadapter = (PlaylistAdapter)getListAdapter();
                if(playlistadapter != null)
                {
                    playlistadapter.setPlaylist(playlist);
                    // A null cache service leaves the adapter's earlier provider in place; onStop
                    // clears the provider separately.
                    if(audioCacheService != null)
                        playlistadapter.setStateProvider(audioCacheService);
                }
            }
            sharedpreferences = getPreferences(MODE_PRIVATE);
            if(sharedpreferences != null)
            {
                i = sharedpreferences.getInt("listIndex", 0);
                j = sharedpreferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(i, j);
            }
        }
    }

    /**
     * Lets the receivers, which cannot call the private method, reattach the list.
     */
    static void attachListAdapter(Podcast3030 podcast3030, ListView listview)
    {
        podcast3030.restoreListAdapter(listview);
    }

    /**
     * Sets the mode on the service and the playlist, then stores its name under REPEAT_MODE in the
     * SoundBoardActivity preferences with a synchronous commit.
     */
    private void applyRepeatMode(RepeatMode repeatmode, String s)
    {
        if(audioService != null)
            audioService.setRepeatMode(repeatmode);
        if(playlist != null)
            playlist.setRepeatMode(repeatmode);
        SharedPreferences sharedpreferences = getSharedPreferences("com.mivorio.dev86290.app221307.SoundBoardActivity", MODE_PRIVATE);
        if(sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putString("REPEAT_MODE", repeatmode.name());
                editor.commit();
            }
        }
        // A null or empty s changes the mode without showing a toast, which is how the options-menu
        // callers use it.
        if(s != null && s.length() > 0)
        {
            if(toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if(toast != null)
            {
                toast.setText(s);
                toast.show();
            }
        }
    }

    /**
     * statusText keeps the last text so onSaveInstanceState can save it. The view is looked up
     * again whenever playTrack or onStop has set it to null.
     */
    private void setTrackTitle(String s)
    {
        statusText = s;
        if(trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if(trackTitleView != null)
            trackTitleView.setText(s);
    }

    static boolean positionLoggingEnabled()
    {
        return false;
    }

    /**
     * The cache service's getString result for the uri is used as a file path, and the item counts
     * as downloaded only when a file exists there. A null service, or a null or empty uri, gives
     * false.
     */
    static boolean isDownloaded(Podcast3030 podcast3030, String s)
    {
        return podcast3030.audioCacheService != null && s != null && s.length() > 0 && new File(podcast3030.audioCacheService.getString(s)).exists();
    }

    /**
     * Makes index i current, hands the playlist to the service and starts it with the track index.
     * When the cache service holds a saved position of 0 or more for the uri, it also sends
     * SEEK_TO with that position. getListAdapter must already be set, because its item is read
     * without a null check. With no service, only the current index changes.
     */
    private void playTrack(int i)
    {
        if(playlist != null)
            playlist.setCurrentIndex(i);
        AudioItem audioitem = (AudioItem)getListAdapter().getItem(i);
        if(audioitem != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.applyPlaylist();
            audioService.setUserAction(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev86290.app221307.extra.TRACK_INDEX", i);
            if(audioCacheService != null)
            {
                int j = audioCacheService.getInt(audioitem.getUri());
                if(j >= 0)
                    intent.putExtra("com.mivorio.dev86290.app221307.extra.SEEK_TO", j);
            }
            startService(intent);
            trackTitleView = null;
            // Binding with the play intent connects the screen to the service it just started;
            // bindPending marks that bind as in flight.
            if(!serviceBound)
            {
                bindPending = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            }
        }
    }

    // Carries the service's current track over into the given playlist and hands it to the service.
    static void syncServicePlaylist(Podcast3030 podcast3030, Playlist newPlaylist)
    {
        if(podcast3030.audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = podcast3030.audioService.getPlaylist();
            if(servicePlaylist != null)
            {
                Playlist.beginCompare();
                // When the service's list matches the one on screen, the index step is skipped and
                // only the shuffle order is copied. A list from another source returns early and
                // leaves the service alone.
                if(!servicePlaylist.matches(podcast3030.playlist))
                {
                    if(!servicePlaylist.hasSameSource(newPlaylist))
                        return;
                    int i = servicePlaylist.getCurrentIndex();
                    // The service's index is used only when it points at the item the service
                    // reports as current. Otherwise that item is looked up in the new list, first
                    // as an item and then by uri, and -1 means it was not found.
                    if(i == -1 || !AudioItem.areSame(servicePlaylist.getItem(i), podcast3030.audioService.getCurrentItem()))
                    {
                        AudioItem audioitem = podcast3030.audioService.getCurrentItem();
                        if(audioitem != null)
                        {
                            i = newPlaylist.indexOf(audioitem);
                            if(i == -1)
                                i = newPlaylist.indexOfUri(audioitem.getUri());
                        } else
                        {
                            i = -1;
                        }
                    }
                    // An index of -1 or one beyond the new list leaves its current index
                    // unchanged.
                    if(newPlaylist.isValidIndex(i))
                        newPlaylist.setCurrentIndex(i);
                }
                newPlaylist.setShuffleOrder(podcast3030.audioService.getShuffleOrder());
            }
            // When the service has no playlist yet, it gets the new list without any index or
            // shuffle carried over.
            podcast3030.audioService.setPlaylist(newPlaylist);
            podcast3030.audioService.applyPlaylist();
        }
    }

    static boolean nowPlayingLoggingEnabled()
    {
        return false;
    }

    /**
     * Maps the RingtoneManager ringtone, notification and alarm types to display names; any
     * other value throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int i)
    {
        String s;
        switch(i)
        {
        case RingtoneManager.TYPE_RINGTONE:
            s = getString(R.string.ringtone);
            break;

        case RingtoneManager.TYPE_NOTIFICATION:
            s = getString(R.string.notification_sound);
            break;

        case RingtoneManager.TYPE_ALARM:
            s = getString(R.string.alarm_sound);
            break;

        default:
            throw new IllegalArgumentException("Invalid type: " + i);
        }
        return s;
    }

    static boolean userActionFlag()
    {
        return true;
    }

    static AudioItem clearTrackInfoItem(Podcast3030 podcast3030)
    {
        podcast3030.trackInfoItem = null;
        return null;
    }

    /**
     * The repeat mode given to each playlist the manager delivers, so a loaded list starts with
     * repeat off.
     */
    static RepeatMode defaultRepeatMode()
    {
        return RepeatMode.OFF;
    }

    static int resetTrackInfoScroll(Podcast3030 podcast3030)
    {
        podcast3030.trackInfoScrollY = 0;
        return 0;
    }

    static boolean playlistLoggingEnabled()
    {
        return false;
    }

    static TrackInfoTask clearTrackInfoTask(Podcast3030 podcast3030)
    {
        podcast3030.trackInfoTask = null;
        return null;
    }

    /**
     * A feed episode's description is HTML; the info dialog shows it as plain text.
     */
    static void updateTrackInfoText(Podcast3030 podcast3030)
    {
        // Html.fromHtml drops the tags and decodes entities; trim removes the line breaks that
        // block elements leave at the ends.
        if(podcast3030.trackInfoDescription != null)
            podcast3030.trackInfoDescription = android.text.Html.fromHtml(podcast3030.trackInfoDescription).toString().trim();
    }

    /**
     * Builds the playlist from the bundled asset path and sends it to the manager's EXPAND action,
     * with the resource ids of the track files, titles, descriptions and types, and asks for the
     * result to be saved under the playlist file name. The PLAYLIST_EXPANDED or ERROR broadcast
     * later hides the spinner. If the expander returns null, a toast is shown and the existing
     * list is reattached.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev86290.app221307.Podcast3030.PlaylistManager.action.EXPAND", null, this, Podcast3030_PlaylistManager.class);
        Playlist expanded = (new PlaylistExpander(this)).setAssetPath("Podcast3030/podcast_playlist_221307_86290_3030").setExpandMode(ExpandMode.MANUAL).setPlaybackOrder(getPlaybackOrder()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev86290.app221307.Podcast3030_Episode").build();
        if(expanded != null)
        {
            intent.putExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.PLAYLIST", expanded);
            intent.putExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3030_track_files);
            intent.putExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3030_track_titles);
            intent.putExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3030_track_descriptions);
            intent.putExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3030_track_types);
            intent.putExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.FILENAME", "Podcast3030_playlist.json");
            intent.putExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshSpinner();
        } else
        {
            Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
            restoreListAdapter(getListView());
        }
    }

    final PlaybackOrder getPlaybackOrder()
    {
        PlaybackOrder playbackorder = PlaybackOrder.SEQUENTIAL;
        if(playbackorder == null)
        {
            if(playlist != null)
                playbackorder = playlist.getPlaybackOrder();
            else
            if(audioService != null)
                playbackorder = audioService.getPlaybackOrder();
            else
                playbackorder = PlaybackOrder.SEQUENTIAL;
        }
        return playbackorder;
    }

    /**
     * Stores the first visible row and its pixel offset from the list top so restoreListAdapter
     * can return to the same spot. For example, row 5 scrolled up by 20 pixels stores listIndex 5
     * and listTop -20. The playlist's state name and current index are stored too.
     */
    private void savePlaybackState()
    {
        View view;
        int i;
        int j;
        j = getListView().getFirstVisiblePosition();
        view = getListView().getChildAt(0);
        i = 0;
        // An empty list has no child view, so the offset stays 0.
        if(view != null)
            i = view.getTop();
        SharedPreferences sharedpreferences = getPreferences(MODE_PRIVATE);
        if(sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putInt("listIndex", j);
                editor.putInt("listTop", i);
                if(playlist != null)
                {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Caches the time view after its first lookup and does nothing if the layout has no such view.
     */
    static void setCurrentTime(Podcast3030 podcast3030, String s)
    {
        if(podcast3030.currentTimeView == null)
            podcast3030.currentTimeView = (TextView)podcast3030.findViewById(R.id.time_current);
        if(podcast3030.currentTimeView != null)
            podcast3030.currentTimeView.setText(s);
    }

    static void showTrackTitle(Podcast3030 podcast3030, String s)
    {
        podcast3030.setTrackTitle(s);
    }

    /**
     * True only when the service and the playlist both exist and the service's playlist has the
     * same source. The receivers and the prev and next buttons use it to choose between driving
     * the service and moving the local index.
     */
    final boolean isPlayingThisPlaylist()
    {
        boolean flag = false;
        if(audioService != null && playlist != null)
            flag = playlist.hasSameSource(audioService.getPlaylist());
        return flag;
    }

    /**
     * Prefers the service's now-playing text, skipping it when it equals the no_track string, and
     * appends the current item's uri. Without that text it uses the playlist's current item
     * through getNowPlayingText. If all of this gives an empty string, it falls back to the prefix
     * and the app title.
     */
    private Intent createShareIntent()
    {
        String s = "";
        if(audioService != null && audioService.hasNowPlayingText())
        {
            String s1 = audioService.getNowPlayingText();
            if(s1 != null && s1.length() > 0 && !s1.equals(getString(R.string.no_track)))
                s = getString(R.string.listening_to) + " " + s1;
            AudioItem audioitem = audioService.getCurrentItem();
            if(audioitem != null)
            {
                if(s.length() > 0)
                    s = s + " ";
                s = s + audioitem.getUri();
            }
        } else
        if(playlist != null && playlist.getCurrentIndex() != -1)
            s = getNowPlayingText(playlist.getCurrentItem());
        if(s.length() == 0)
        {
            String s2 = UiHelper.getAppTitle(this, themeColor);
            s = getString(R.string.listening_to) + " " + s2;
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", s);
        return intent;
    }

    /**
     * When the menu is not built yet, refreshInProgress records the request. onCreateOptionsMenu
     * calls back here once the item exists, which shows the spinner and clears the flag.
     */
    private void showRefreshSpinner()
    {
        if(refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else
        {
            refreshInProgress = true;
        }
    }

    /**
     * Also clears any pending request, so a spinner asked for before the menu existed is not shown
     * later.
     */
    final void hideRefreshSpinner()
    {
        if(refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        refreshInProgress = false;
    }

    /**
     * Each call replaces the stored loader with a newly started task; onStop cancels the one
     * stored at that time.
     */
    static void startCacheStatusRefresh(Podcast3030 podcast3030)
    {
        podcast3030.playlistLoader = new PlaylistLoader(podcast3030);
        if(podcast3030.playlistLoader != null)
            podcast3030.playlistLoader.execute();
    }

    /**
     * Sends the current playlist to the manager's SAVE action under the same file name that
     * onCreate passes to LOAD.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev86290.app221307.Podcast3030.PlaylistManager.action.SAVE", null, this, Podcast3030_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.FILENAME", "Podcast3030_playlist.json");
        intent.putExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. The two flags stop a second call,
     * made before the connection reports back, from binding twice.
     */
    final void bindAudioService()
    {
        if(!serviceBound && !bindPending)
        {
            bindPending = true;
            Intent intent = new Intent("com.mivorio.dev86290.app221307.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev86290.app221307.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
    }

    static CacheStore clearTrackSource(Podcast3030 podcast3030)
    {
        podcast3030.trackSource = null;
        return null;
    }

    @Override
    protected void onActivityResult(int i, int j, Intent intent)
    {
        super.onActivityResult(i, j, intent);
    }

    @Override
    public void onBackPressed()
    {
        SessionTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands the playlist to the service and starts it at the playlist's current index, or at
     * 0 when there is no playlist. Pause and stop just send the service's own actions. Prev and
     * next go to the service when it is playing this playlist; otherwise they only move the local
     * current index and redraw the rows.
     */
    @Override
    public void onClick(View view)
    {
        if(view == null)
            return;
        int i = view.getId();
        if(i == R.id.play)
        {
            if(audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.applyPlaylist();
                Intent intent = new Intent(audioService.getPlayAction(), null, this, AudioService.class);
                int trackIndex = 0;
                if(playlist != null)
                    trackIndex = playlist.getCurrentIndex();
                intent.putExtra("com.mivorio.dev86290.app221307.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.mivorio.dev86290.app221307.extra.PLAYER_TYPE", 2);
                startService(intent);
                Analytics.trackEvent("Podcast", "Play", "Podcast3030");
            }
        } else
        if(i == R.id.pause)
        {
            if(audioService != null)
            {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, AudioService.class);
                startService(intent);
            }
        } else
        if(i == R.id.stop)
        {
            if(audioService != null)
            {
                Intent intent = new Intent(audioService.getStopAction(), null, this, AudioService.class);
                startService(intent);
            }
        } else
        if(i == R.id.prev)
        {
            if(isPlayingThisPlaylist())
            {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, AudioService.class);
                startService(intent);
            } else
            if(playlist != null)
            {
                playlist.previous();
                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            } else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else
        if(i == R.id.next)
        {
            if(isPlayingThisPlaylist())
            {
                Intent intent = new Intent(audioService.getNextAction(), null, this, AudioService.class);
                startService(intent);
            } else
            if(playlist != null)
            {
                playlist.next(AdvanceMode.MANUAL);
                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            } else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else
        if(i == R.id.indicator_shuffle_box)
        {
            PlaybackOrder playbackorder;
            if(getPlaybackOrder() == PlaybackOrder.SEQUENTIAL)
                playbackorder = PlaybackOrder.SHUFFLE;
            else
                playbackorder = PlaybackOrder.SEQUENTIAL;
        } else
        if(i == R.id.indicator_repeat_box)
        {
            // Each tap moves the playlist's repeat mode on: off, one track, all tracks, off.
            RepeatMode repeatmode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
            switch(repeatmode)
            {
            case OFF:
                applyRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
                break;

            case ONE_TRACK:
                applyRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
                break;

            case ALL_TRACKS:
                applyRepeatMode(RepeatMode.OFF, "Repeat is off.");
                break;

            default:
                break;
            }
        }
    }

    /**
     * Group ids name the action, and item ids carry the row position set in onCreateContextMenu,
     * so the playlist index is playlistOffset plus the item id. For example, Download on row 3
     * arrives as group 12, item 3, and downloads playlist item 3.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuitem)
    {
        // An item id of -1 cannot be a row, so the superclass handles it.
        if(menuitem.getItemId() == -1)
            return super.onContextItemSelected(menuitem);
        int i = playlistOffset + menuitem.getItemId();
        switch(menuitem.getGroupId())
        {
        // Groups 1 to 3 act only when their enabled flag is set; onCreateContextMenu adds none of
        // them.
        case 1:
            if(ringtoneEnabled)
                setAsRingtone(i, RingtoneManager.TYPE_RINGTONE);
            break;

        case 2:
            if(notificationEnabled)
                setAsRingtone(i, RingtoneManager.TYPE_NOTIFICATION);
            break;

        case 3:
            if(alarmEnabled)
                setAsRingtone(i, RingtoneManager.TYPE_ALARM);
            break;

        case 4:
            if(shareEnabled)
            {
                // Sharing one row uses that item's text rather than the now-playing text, with the
                // same app-title fallback as createShareIntent.
                Intent intent = null;
                if(playlist != null)
                {
                    AudioItem audioitem = playlist.getItem(i);
                    if(audioitem != null)
                    {
                        String s = getNowPlayingText(audioitem);
                        if(s.length() == 0)
                        {
                            String appTitle = UiHelper.getAppTitle(this, themeColor);
                            s = getString(R.string.listening_to) + " " + appTitle;
                        }
                        intent = new Intent("android.intent.action.SEND");
                        intent.setType("text/plain");
                        intent.putExtra("android.intent.extra.TEXT", s);
                    } else
                    {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                } else
                {
                    Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
                }
                if(intent != null)
                    startActivity(intent);
            }
            break;

        case 6:
            if(playlist != null)
            {
                AudioItem audioitem = playlist.getItem(i);
                if(audioitem != null)
                {
                    audioitem.getSourceType().isLiveStream();
                    // The item is stored before showDialog(3) because onPrepareDialog reads
                    // trackInfoItem to choose and start the metadata task.
                    trackInfoItem = audioitem;
                    showDialog(3);
                }
            }
            break;

        case 11:
            if(playlist != null)
            {
                AudioItem audioitem = playlist.getItem(i);
                if(audioitem != null && audioitem.isRemote() && !audioitem.getSourceType().isLiveStream())
                {
                    if(audioCacheService != null)
                    {
                        // With the cache service bound, the download starts directly. The third
                        // argument is true here and false for group 12, mirroring the AUTOPLAY
                        // extra used when the service is not bound.
                        audioCacheService.download(audioitem.getUri(), false, true);
                    } else
                    {
                        // AudioCacheServiceReceiver plays a finished download only when its
                        // broadcast carries AUTOPLAY true and the uri is in this playlist.
                        Intent intent = new Intent("com.mivorio.dev86290.app221307.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev86290.app221307.extra.FROM_URI", audioitem.getUri());
                        intent.putExtra("com.mivorio.dev86290.app221307.extra.AUTOPLAY", true);
                        startService(intent);
                    }
                    Analytics.trackEvent("Podcast", "Play", "Podcast3030");
                }
            }
            break;

        case 12:
            if(playlist != null)
            {
                AudioItem audioitem = playlist.getItem(i);
                if(audioitem != null && audioitem.isRemote() && !audioitem.getSourceType().isLiveStream())
                {
                    if(audioCacheService != null)
                    {
                        audioCacheService.download(audioitem.getUri(), false, false);
                    } else
                    {
                        Intent intent = new Intent("com.mivorio.dev86290.app221307.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev86290.app221307.extra.FROM_URI", audioitem.getUri());
                        intent.putExtra("com.mivorio.dev86290.app221307.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                }
            }
            break;

        // Cancelling needs the bound cache service; without it the entry has no effect.
        case 13:
            if(playlist != null && audioCacheService != null)
            {
                AudioItem audioitem = playlist.getItem(i);
                if(audioitem != null)
                    audioCacheService.cancel(audioitem.getUri());
            }
            break;

        // Stream (group 14) and play (group 15) both go through playTrack, which resumes from any
        // saved cache position.
        case 14:
            playTrack(i);
            Analytics.trackEvent("Podcast", "Play", "Podcast3030");
            break;

        case 15:
            playTrack(i);
            Analytics.trackEvent("Podcast", "Play", "Podcast3030");
            break;

        case 16:
            // Pause and stop reach the service only when this row is the service's current track
            // in the same playlist.
            if(audioService != null && playlist != null && playlist.hasSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(i))
            {
                audioService.applyPlaylist();
                audioService.setUserAction(true);
                Intent intent = new Intent(audioService.getPauseAction(), null, this, AudioService.class);
                startService(intent);
            }
            break;

        case 17:
            if(audioService != null && playlist != null && playlist.hasSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(i))
            {
                audioService.applyPlaylist();
                audioService.setUserAction(true);
                Intent intent = new Intent(audioService.getStopAction(), null, this, AudioService.class);
                startService(intent);
            }
            break;

        // When this row is the current track, rewind seeks it to 0. The row's saved position in
        // the cache service is set to 0 either way, and playTrack later sends it as SEEK_TO. The
        // rows are redrawn only when something was reset.
        case 18:
            if(audioService != null && playlist != null)
            {
                boolean positionReset = false;
                if(playlist.hasSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(i))
                {
                    audioService.applyPlaylist();
                    audioService.setUserAction(true);
                    audioService.seekTo(0);
                    if(audioCacheService != null)
                        audioCacheService.putInt(playlist.getUri(i), 0);
                    positionReset = true;
                } else
                if(audioCacheService != null)
                {
                    audioCacheService.putInt(playlist.getUri(i), 0);
                    positionReset = true;
                }
                if(positionReset)
                {
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if(adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
            break;

        // Deleting goes to the bound service, or without one through a DELETE intent; the DELETED
        // broadcast then shows a toast for items in this playlist.
        case 19:
            if(playlist != null)
            {
                AudioItem audioitem = playlist.getItem(i);
                if(audioitem != null)
                    if(audioCacheService != null)
                    {
                        audioCacheService.delete(audioitem.getUri());
                    } else
                    {
                        Intent intent = new Intent("com.mivorio.dev86290.app221307.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev86290.app221307.extra.FROM_URI", audioitem.getUri());
                        startService(intent);
                    }
            }
            break;

        default:
            return super.onContextItemSelected(menuitem);
        }
        // Every handled group reports the item as consumed, including ones where a flag or null
        // check skipped the action.
        return true;
    }

    /**
     * Sets up the action bar and the list and restores dialog and refresh state from the bundle.
     * It then gets the playlist in one of three ways. If the manager is not loading and the
     * playlist is expandable, it sends LOAD. If the playlist is not expandable, it builds it from
     * assets at once. If a load is already running, it waits for the receiver, showing the spinner
     * when an expansion is under way.
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        ListView listview;
        boolean restoringTrackInfo;
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        Analytics.init(this);
        // themeColor is -1 only on a new instance, so the theme is read once.
        if(themeColor == -1)
            themeColor = UiHelper.getThemeColor(this);
        ActionBar actionbar = getSupportActionBar();
        if(actionbar != null)
        {
            UiHelper.setupActionBar(actionbar, false);
            UiHelper.setActionBarBackground(actionbar, themeColor);
        }
        listview = getListView();
        registerForContextMenu(listview);
        View view = findViewById(R.id.background_frosting);
        if(view != null)
            view.setBackgroundColor(0x7f333333);
        restoringTrackInfo = false;
        if(bundle != null)
        {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            trackInfoItem = bundle.getParcelable("GettingTrackInfo");
            boolean trackInfoOpen;
            // A dialog that was open or loading at save time makes restoringTrackInfo true, which
            // forces a max age of 0 below.
            if(trackInfoItem != null)
                trackInfoOpen = true;
            else
                trackInfoOpen = showingTrackInfo;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if(statusText != null)
                setTrackTitle(statusText);
            // These flags bring back the pending spinner and the refresh item, which
            // onCreateOptionsMenu reads when the menu is rebuilt.
            refreshInProgress = bundle.getBoolean("StartProgressWhenActionReady");
            refreshActionNeeded = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
            restoringTrackInfo = trackInfoOpen;
        }
        // When the manager already has a load running, no second request is sent; the running one
        // broadcasts to the receiver registered in onStart.
        if(!Podcast3030_PlaylistManager.isLoading(this))
        {
            playlistExpandable = Playlist.isExpandable(this);
            if(playlistExpandable)
            {
                long maxAge;
                Intent intent;
                refreshActionNeeded = true;
                maxAge = 0L;
                // When no track-info dialog is being restored, a cached playlist up to one day old
                // is accepted; otherwise the max age is 0.
                if(!showingTrackInfo && !restoringTrackInfo)
                    maxAge = DateUtils.DAY_IN_MILLIS;
                intent = new Intent("com.mivorio.dev86290.app221307.Podcast3030.PlaylistManager.action.LOAD", null, this, Podcast3030_PlaylistManager.class);
                intent.putExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.FILENAME", "Podcast3030_playlist.json");
                intent.putExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(intent);
            } else
            {
                // A playlist that is not expandable comes straight from the bundled assets and is
                // shown at once, without going through the manager.
                playlist = (new PlaylistExpander(this)).setAssetPath("Podcast3030/podcast_playlist_221307_86290_3030").setContext(this).setExpandMode(ExpandMode.MANUAL).setPlaybackOrder(getPlaybackOrder()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev86290.app221307.Podcast3030_Episode").build();
                restoreListAdapter(listview);
            }
        } else
        {
            // On a restart the bundle has already restored these flags, so they are computed only
            // on a fresh start.
            if(bundle == null)
            {
                playlistExpandable = Playlist.isExpandable(this);
                refreshActionNeeded = playlistExpandable;
            }
            if(Podcast3030_PlaylistManager.isExpanding(this))
                showRefreshSpinner();
        }
        // The volume keys change media volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        SessionTracker.init(this, (LinearLayout)findViewById(R.id.contentLayout));
        AppInitializer.init(this);
    }

    /**
     * Each entry's item id is the row position, which onContextItemSelected turns back into a
     * playlist index. Remote, non-stream-only items that the cache has not flagged get download,
     * cancel, stream, pause, stop and rewind entries, chosen by cache and playback state. Other
     * items get play, pause, stop, rewind and delete, chosen by the playlist's state. Without a
     * bound cache service only share is added, and an invalid row gets no entries at all.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        boolean isCurrent = true;
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo)contextmenuinfo;
        int i = adaptercontextmenuinfo.position;
        int j = playlistOffset + i;
        if(playlist == null || !playlist.isValidIndex(j))
            return;
        AudioItem audioitem = playlist.getItem(j);
        if(audioitem != null)
            contextmenu.setHeaderTitle(audioitem.getTitle());
        else
            contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
        if(audioCacheService != null)
        {
            // Flagged items go to the else branch, which is the one that offers delete.
            if(audioitem != null && audioitem.isRemote() && !audioitem.isStreamOnly() && !audioCacheService.isFlagged(audioitem.getUri()))
            {
                String uri = audioitem.getUri();
                CacheState cachestate;
                boolean canDownload;
                // Download entries are offered only when the item is not queued, downloading,
                // downloaded or playing. For example, a STREAMING item still gets plain Download
                // but not Download and play.
                if(audioCacheService != null && (cachestate = audioCacheService.getItem(uri)) != CacheState.QUEUED && cachestate != CacheState.DOWNLOADING && cachestate != CacheState.DOWNLOADED && cachestate != CacheState.PLAYING)
                    canDownload = true;
                else
                    canDownload = false;
                if(canDownload)
                {
                    if(audioCacheService.getItem(audioitem.getUri()) != CacheState.STREAMING)
                        contextmenu.add(11, adaptercontextmenuinfo.position, 0, R.string.podcast_context_menu_download_and_play);
                    contextmenu.add(12, adaptercontextmenuinfo.position, 0, R.string.podcast_context_menu_download);
                }
                if(audioCacheService != null && audioCacheService.getItem(uri) == CacheState.DOWNLOADING)
                    contextmenu.add(13, adaptercontextmenuinfo.position, 0, R.string.podcast_context_menu_cancel_download);
                CacheState streamState;
                boolean canStream;
                // Stream is offered except when the item is streaming, downloading, downloaded or
                // playing; a QUEUED item therefore gets Stream but no download entries.
                if(audioCacheService != null && (streamState = audioCacheService.getItem(uri)) != CacheState.STREAMING && streamState != CacheState.DOWNLOADING && streamState != CacheState.DOWNLOADED && streamState != CacheState.PLAYING)
                    canStream = true;
                else
                    canStream = false;
                if(canStream)
                    contextmenu.add(14, adaptercontextmenuinfo.position, 0, R.string.podcast_context_menu_stream);
                // isCurrent means this row is the current track of the playlist the service is
                // playing; the pause, stop and rewind entries that drive the service depend on it.
                if(audioService == null || !playlist.hasSameSource(audioService.getPlaylist()) || !playlist.isCurrentIndex(j))
                    isCurrent = false;
                // In this branch the service's isPlaying and isPaused decide pause and stop. A row
                // that is not current gets Rewind only when the cache holds a saved position above
                // 0.
                if(isCurrent && audioService.isPlaying())
                    contextmenu.add(16, adaptercontextmenuinfo.position, 0, R.string.podcast_context_menu_pause);
                if(isCurrent && (audioService.isPlaying() || audioService.isPaused()))
                {
                    contextmenu.add(17, adaptercontextmenuinfo.position, 0, R.string.podcast_context_menu_stop);
                    if(audioService != null && audioService.getPosition() > 0)
                        contextmenu.add(18, adaptercontextmenuinfo.position, 0, R.string.podcast_context_menu_rewind);
                } else
                if(audioCacheService.getInt(audioitem.getUri()) > 0)
                    contextmenu.add(18, adaptercontextmenuinfo.position, 0, R.string.podcast_context_menu_rewind);
            } else
            {
                if(audioService == null || !playlist.hasSameSource(audioService.getPlaylist()) || !playlist.isCurrentIndex(j))
                    isCurrent = false;
                // This branch reads the playlist's own state instead of the service's; Play is
                // hidden only while this row is current and the state is Playing.
                PlaybackState playbackstate = playlist.getState();
                if(!isCurrent || playbackstate != PlaybackState.Playing)
                    contextmenu.add(15, adaptercontextmenuinfo.position, 0, R.string.podcast_context_menu_play);
                if(isCurrent)
                {
                    if(playbackstate == PlaybackState.Playing || playbackstate == PlaybackState.Preparing)
                        contextmenu.add(16, adaptercontextmenuinfo.position, 0, R.string.podcast_context_menu_pause);
                    if(playbackstate != PlaybackState.Stopped)
                        contextmenu.add(17, adaptercontextmenuinfo.position, 0, R.string.podcast_context_menu_stop);
                    if(audioService != null && audioService.getPosition() > 0)
                        contextmenu.add(18, adaptercontextmenuinfo.position, 0, R.string.podcast_context_menu_rewind);
                } else
                if(audioCacheService.getInt(audioitem.getUri()) > 0)
                    contextmenu.add(18, adaptercontextmenuinfo.position, 0, R.string.podcast_context_menu_rewind);
                // Delete appears only for items the cache service has flagged.
                if(audioitem != null && audioCacheService.isFlagged(audioitem.getUri()))
                    contextmenu.add(19, adaptercontextmenuinfo.position, 0, R.string.podcast_context_menu_delete);
            }
        }
        // Share is added even when the cache service is not bound.
        if(shareEnabled)
            contextmenu.add(4, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_share);
    }

    /**
     * Dialog 0 comes from DialogFactory, 2 is the track-info view with an OK button, and 3 is an
     * indeterminate progress dialog shown while track info loads. The activity keeps each created
     * dialog, and onPrepareDialog refreshes it on every show.
     */
    @Override
    protected Dialog onCreateDialog(int i)
    {
        Dialog dialog;
        switch(i)
        {
        case 0:
            dialog = DialogFactory.createDialog(this);
            break;

        case 2:
            // trackInfoView is inflated once here and kept for onPrepareDialog and
            // onSaveInstanceState to read.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(R.string.ok, new ProgressClickListener(this)).setOnCancelListener(new ProgressCancelListener(this)).create();
            break;

        case 3:
            ProgressDialog progressdialog = new ProgressDialog(this);
            dialog = progressdialog;
            progressdialog.setMessage(getString(R.string.getting_track_info));
            progressdialog.setIndeterminate(true);
            progressdialog.setOnCancelListener(new LoadCancelListener(this));
            break;

        default:
            dialog = super.onCreateDialog(i);
            break;
        }
        return dialog;
    }

    /**
     * The share provider gets an intent built when the menu is created; invalidateOptionsMenu
     * after a playlist load rebuilds the menu and so refreshes it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuinflater;
        menuinflater = getSupportMenuInflater();
        menuinflater.inflate(R.menu.podcast_list_options_menu, menu);
        if(shareMenuVisible)
        {
            MenuItem menuitem = menu.findItem(R.id.share);
            if(menuitem != null)
            {
                ShareActionProvider shareactionprovider = (ShareActionProvider)menuitem.getActionProvider();
                // ShareActionProvider keeps the targets the user picked in this history file and
                // uses it to rank them.
                shareactionprovider.setShareHistoryFileName("share_history.xml");
                shareactionprovider.setShareIntent(createShareIntent());
            }
        } else
        {
            menu.removeItem(R.id.share);
        }
        UiHelper.addCommonMenuItems(menuinflater, menu);
        // The refresh item exists only when a refresh action is needed, and a spinner requested
        // earlier is shown now that the item is found.
        if(refreshActionNeeded)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if(refreshInProgress)
                showRefreshSpinner();
        } else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track-info task, allowing it to be interrupted, drops the item and service
     * references, and releases the album art view's drawables.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if(albumArtView != null)
        {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * Opens the episode screen; FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance
     * instead of stacking a new one.
     */
    @Override
    protected void onListItemClick(ListView listview, View view, int i, long l)
    {
        int j = playlistOffset + i;
        // List positions start at 0, so j can only be negative if playlistOffset is.
        if(j >= 0)
        {
            Intent intent = new Intent(this, Podcast3030_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", j);
            intent.putExtra("PLAYLIST", playlist);
            startActivity(intent);
        }
        super.onListItemClick(listview, view, i, l);
    }

    /**
     * Returns true only for items handled here; other items fall through to UiHelper's common
     * items and then to the superclass. Repeat options without a playlist return false and fall
     * through the same way.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        boolean flag;
        switch(menuitem.getItemId())
        {
        case R.id.stop:
            if(audioService != null)
            {
                Intent intent = new Intent(audioService.getStopAction(), null, this, AudioService.class);
                startService(intent);
            }
            flag = true;
            break;

        case R.id.preferences:
            startActivity(new Intent(this, PodcastPreferences.class));
            flag = true;
            break;

        case R.id.refresh:
            // The scroll position is saved first so the list can return to it after the expanded
            // playlist is attached.
            savePlaybackState();
            expandPlaylist();
            Analytics.trackEvent("Podcast", "Refresh", "Podcast3030");
            Analytics.logEvent("Podcast", "Refresh", null);
            flag = true;
            break;

        case R.id.share:
            startActivity(createShareIntent());
            flag = true;
            break;

        case R.id.shuffle_mode_on:
            {
                PlaybackOrder playbackorder = PlaybackOrder.SHUFFLE;
                flag = false;
                break;
            }

        case R.id.shuffle_mode_off:
            {
                PlaybackOrder playbackorder = PlaybackOrder.SEQUENTIAL;
                flag = false;
                break;
            }

        case R.id.repeat_mode_off:
            if(playlist != null)
            {
                applyRepeatMode(RepeatMode.OFF, null);
                flag = true;
            } else
            {
                flag = false;
            }
            break;

        case R.id.repeat_mode_single:
            if(playlist != null)
            {
                applyRepeatMode(RepeatMode.ONE_TRACK, null);
                flag = true;
            } else
            {
                flag = false;
            }
            break;

        case R.id.repeat_mode_all:
            if(playlist != null)
            {
                applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                flag = true;
            } else
            {
                flag = false;
            }
            break;

        // Opens the episode screen for the current track only when the service is on this playlist
        // and an index is current; otherwise it shows a toast.
        case R.id.goto_current_track:
            if(playlist != null && audioService != null)
            {
                boolean sameSource = playlist.hasSameSource(audioService.getPlaylist());
                int k = playlist.getCurrentIndex();
                if(sameSource && k != -1)
                {
                    Intent intent = new Intent(this, Podcast3030_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", k);
                    intent.putExtra("PLAYLIST", playlist);
                    startActivity(intent);
                } else
                {
                    Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
                }
            } else
            {
                Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
            }
            flag = true;
            break;

        default:
            flag = false;
            break;
        }
        return flag || UiHelper.handleCommonMenuItem(this, menuitem) || super.onOptionsItemSelected(menuitem);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // onPause comes before the screen stops, so the scroll spot and current track are already
        // stored if the process is ended afterwards.
        savePlaybackState();
        SessionTracker.stopRefresh();
        SessionTracker.pause();
        retainingConfiguration = false;
    }

    /**
     * For dialog 2, each field's heading, divider and text are shown only when the field is
     * non-empty. Dialog 3 starts the fitting metadata task
     * when it is shown.
     */
    @Override
    protected void onPrepareDialog(int i, Dialog dialog)
    {
        super.onPrepareDialog(i, dialog);
        if(i == 2)
        {
            if(showingTrackInfo && trackInfoView != null)
            {
                TextView titleText = trackInfoView.findViewById(R.id.title_text);
                if(titleText != null)
                    if(trackInfoTitle != null && trackInfoTitle.length() > 0)
                        titleText.setText(trackInfoTitle);
                    else
                        titleText.setText(getString(R.string.no_title));
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = trackInfoView.findViewById(R.id.artist_text);
                if(trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if(artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if(artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if(artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if(artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if(artistText != null)
                        artistText.setVisibility(View.GONE);
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = trackInfoView.findViewById(R.id.album_text);
                if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if(albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if(albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if(albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if(albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if(albumText != null)
                        albumText.setVisibility(View.GONE);
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = trackInfoView.findViewById(R.id.year_text);
                if(trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if(yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if(yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if(yearText != null)
                    {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if(yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if(yearText != null)
                        yearText.setVisibility(View.GONE);
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = trackInfoView.findViewById(R.id.shoutcast_text);
                if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if(shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if(shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if(shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if(shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if(shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = trackInfoView.findViewById(R.id.description_text);
                if(trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if(descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if(descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if(descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollview = trackInfoView.findViewById(R.id.scrollview);
                        // post defers the runnable until after the pending layout pass, so any
                        // scroll it does applies to laid-out content.
                        if(scrollview != null)
                            scrollview.post(new ScrollToPositionRunnable(this, scrollview));
                    }
                } else
                {
                    if(descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if(descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if(descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
            }
        } else
        if(i == 3)
        {
            AudioItem audioitem = trackInfoItem;
            if(audioitem != null)
            {
                // Live streams go to a string-based task. Other items use a metadata callback,
                // read from an asset file descriptor for bundled items and fetched by uri
                // otherwise.
                if(audioitem.getSourceType().isLiveStream())
                {
                    trackInfoItem = audioitem;
                    TrackInfoTextCallback trackinfotextcallback = new TrackInfoTextCallback(this, audioitem);
                    StringTrackInfoTask stringtrackinfotask = new StringTrackInfoTask(trackinfotextcallback);
                    trackInfoTask = stringtrackinfotask;
                    stringtrackinfotask.execute(audioitem.getUri());
                } else
                {
                    trackInfoItem = audioitem;
                    TrackInfoMetadataCallback trackinfocallback = new TrackInfoMetadataCallback(this, audioitem);
                    if(audioitem.isAsset())
                    {
                        MetadataLoadTask metadataloadtask = new MetadataLoadTask(trackinfocallback);
                        trackInfoTask = metadataloadtask;
                        try
                        {
                            String s = audioitem.getUri();
                            String assetFolder = playlist.getAssetFolder();
                            // The asset path joins the playlist's asset folder and the item uri.
                            // For example, folder a and uri b.mp3 give a/b.mp3, and a null or
                            // empty folder uses the uri alone.
                            String assetPath = assetFolder != null && !"".equals(assetFolder) ? assetFolder + "/" + s : s;
                            metadataloadtask.execute(getAssets().openFd(assetPath));
                        }
                        catch(IOException ioexception)
                        {
                            // If the asset cannot be opened, the task and item are cleared and the
                            // error runnable is posted, so it runs after this prepare call
                            // returns.
                            ioexception.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if(handler != null)
                                handler.post(new TrackInfoErrorRunnable(this, audioitem));
                        }
                    } else
                    {
                        TrackInfoFetchTask trackinfofetchtask = new TrackInfoFetchTask(trackinfocallback);
                        trackInfoTask = trackinfofetchtask;
                        trackinfofetchtask.execute(audioitem.getUri());
                    }
                }
            } else
            {
                // With no item, a toast runnable is posted and the event is logged; no task
                // starts.
                if(handler != null)
                    handler.post(new TrackInfoToastRunnable(this));
                Analytics.logEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        } else
        if(i == 0)
            DialogFactory.prepareDialog(dialog);
    }

    /**
     * Shows the go-to-current-track item under the same condition that onOptionsItemSelected
     * checks before opening it.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem menuitem = menu.findItem(R.id.goto_current_track);
        if(menuitem != null)
        {
            if(playlist != null && audioService != null)
            {
                boolean flag = playlist.hasSameSource(audioService.getPlaylist());
                int i = playlist.getCurrentIndex();
                menuitem.setVisible(flag && i != -1);
            } else
            {
                menuitem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
        // Only the list scroll state is read here, because onCreate already read the rest of the
        // bundle.
        listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Applied once and then cleared, so a later resume without a new bundle keeps the current
        // scroll.
        if(listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        SessionTracker.resume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the keys onCreate reads back, plus listState for onRestoreInstanceState.
     * GettingTrackInfo is written only when an item is pending, so its absence restores as null.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if(trackInfoItem != null)
            bundle.putParcelable("GettingTrackInfo", trackInfoItem);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if(showingTrackInfo && trackInfoView != null)
        {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if(view != null)
            {
                // The dialog's live scroll replaces the stored value, so a rotation keeps the
                // reading position.
                trackInfoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        bundle.putBoolean("NeedRefreshAction", refreshActionNeeded);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds both services and registers the four receivers, each guarded by its own flag or null
     * field, so a second onStart before onStop does not repeat them; onStop undoes each step.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        SessionTracker.start();
        UiHelper.applyActionBarTheme(getSupportActionBar(), themeColor);
        // Re-read on every start, so a change made in PodcastPreferences applies when the user
        // comes back.
        playerType = PodcastPreferences.getPlaybackMode(this);
        bindAudioService();
        if(!audioCacheBound && !audioCacheBinding)
        {
            audioCacheBinding = true;
            Intent intent = new Intent("com.mivorio.dev86290.app221307.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(intent, audioCacheConnection, BIND_AUTO_CREATE);
        }
        if(audioCacheReceiver == null)
        {
            IntentFilter intentfilter = new IntentFilter("com.mivorio.dev86290.app221307.AudioCache.broadcast.DOWNLOADED");
            intentfilter.addAction("com.mivorio.dev86290.app221307.AudioCache.broadcast.STATUS_CHANGE");
            intentfilter.addAction("com.mivorio.dev86290.app221307.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentfilter.addAction("com.mivorio.dev86290.app221307.AudioCache.broadcast.DELETED");
            intentfilter.addAction("com.mivorio.dev86290.app221307.AudioCache.broadcast.LOADED");
            intentfilter.addAction("com.mivorio.dev86290.app221307.AudioCache.broadcast.CANCELLED");
            intentfilter.addAction("com.mivorio.dev86290.app221307.AudioCache.broadcast.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");
            audioCacheReceiver = new Podcast3030$AudioCacheServiceReceiver(this);
            if(audioCacheReceiver != null)
                registerAppReceiver(audioCacheReceiver, intentfilter);
        }
        if(audioServiceReceiver == null)
        {
            IntentFilter intentfilter = new IntentFilter("com.mivorio.dev86290.app221307.broadcast.STATE_CHANGED");
            intentfilter.addAction("com.mivorio.dev86290.app221307.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentfilter.addAction("com.mivorio.dev86290.app221307.broadcast.POSITION_CHANGED");
            intentfilter.addAction("com.mivorio.dev86290.app221307.broadcast.TRACK_CHANGED");
            intentfilter.addAction("com.mivorio.dev86290.app221307.broadcast.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Podcast3030$AudioServiceReceiver(this);
            if(audioServiceReceiver != null)
                registerAppReceiver(audioServiceReceiver, intentfilter);
        }
        if(ringtoneReceiver == null)
        {
            IntentFilter intentfilter = new IntentFilter("com.mivorio.dev86290.app221307.SetRingtoneService.RINGTONE_SET");
            intentfilter.addAction("com.mivorio.dev86290.app221307.SetRingtoneService.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Podcast3030$SetRingtoneReceiver(this);
            if(ringtoneReceiver != null)
                registerAppReceiver(ringtoneReceiver, intentfilter);
        }
        if(playlistManagerReceiver == null)
        {
            IntentFilter intentfilter = new IntentFilter("com.mivorio.dev86290.app221307.Podcast3030.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentfilter.addAction("com.mivorio.dev86290.app221307.Podcast3030.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentfilter.addAction("com.mivorio.dev86290.app221307.Podcast3030.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentfilter.addAction("com.mivorio.dev86290.app221307.Podcast3030.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentfilter.addAction("com.mivorio.dev86290.app221307.Podcast3030.PlaylistManager.broadcast.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new Podcast3030$PlaylistManagerReceiver(this);
            if(playlistManagerReceiver != null)
                registerAppReceiver(playlistManagerReceiver, intentfilter);
        }
        Analytics.startSession(this, "Podcast");
    }

    /**
     * Saves an expandable playlist unless a save is already running, cancels the loader and
     * unbinds both services. It then detaches the adapter from the cache service, unregisters
     * every receiver and drops the cached views.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if(playlistExpandable && !Podcast3030_PlaylistManager.isSaving(this))
            savePlaylist();
        if(playlistLoader != null)
        {
            playlistLoader.cancel(true);
            playlistLoader = null;
        }
        if(serviceBound)
        {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindPending = false;
        }
        // The adapter is detached before the cache service is unbound, so the rows stop reading
        // state from it.
        PlaylistAdapter playlistadapter = (PlaylistAdapter)getListAdapter();
        if(playlistadapter != null)
            playlistadapter.setStateProvider(null);
        if(audioCacheBound)
        {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
        }
        if(audioCacheReceiver != null)
        {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        if(audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if(ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if(playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Clearing these makes setTrackTitle look its view up again and makes AudioServiceReceiver
        // skip seek bar updates.
        trackTitleView = null;
        seekBar = null;
        hideRefreshSpinner();
        SessionTracker.stop();
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }
}
