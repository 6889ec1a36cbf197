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

import java.io.File;
import java.io.IOException;

/**
 * List activity for one podcast playlist: it shows the episodes, binds to the audio and audio
 * cache services, and relays list actions to them as intents.
 */
public class Podcast3030 extends SherlockListActivity implements View.OnClickListener
{
    PlaylistLoader playlistLoader;
    private View trackInfoView;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    private boolean playlistExpandable;
    private boolean retainingConfiguration;
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    private boolean refreshInProgress;
    private boolean refreshActionNeeded;
    boolean showingTrackInfo;
    private int playlistOffset;
    Playlist playlist;
    CacheStore trackSource;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView albumArtView;
    private String statusText;
    AudioService audioService;
    private Podcast3030$AudioServiceReceiver audioServiceReceiver;
    boolean audioCacheBound;
    private boolean audioCacheBinding;
    AudioCacheService audioCacheService;
    private Podcast3030$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast3030$SetRingtoneReceiver ringtoneReceiver;
    private Podcast3030$PlaylistManagerReceiver playlistManagerReceiver;
    int themeColor;
    private PlaybackMode playerType;
    private Toast toast;
    boolean serviceBound;
    private boolean bindPending;
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    private boolean shareMenuVisible;
    boolean trackInfoRequested;
    private final Handler handler;
    private ServiceConnection audioServiceConnection;
    private ServiceConnection audioCacheConnection;
    private ProgressTicker downloadListener;
    Runnable progressUpdater;

    /**
     * Defaults here apply before onCreate; themeColor of -1 means "not yet read from the theme",
     * and onCreate fills it in only then.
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

    static String formatPosition(int i)
    {
        return TimeFormatter.formatTime(i);
    }

    /**
     * From API 33 a runtime receiver must declare whether it is exported; RECEIVER_NOT_EXPORTED
     * keeps these receivers to broadcasts from this app, and older versions take the two-argument
     * form.
     */
    private void registerAppReceiver(BroadcastReceiver broadcastreceiver, IntentFilter intentfilter)
    {
        if(Build.VERSION.SDK_INT >= 33)
            registerReceiver(broadcastreceiver, intentfilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(broadcastreceiver, intentfilter);
    }

    /**
     * Builds the share text for one item: "listening_to title (artist, album, date) uri". Empty
     * parts are left out along with their comma, so an item with only a pub date gives
     * "listening_to title (date) uri". With no title it falls back to "listening_to uri", and with
     * neither title nor uri it returns an empty string, which callers replace with the app title.
     */
    private String getNowPlayingText(AudioItem audioitem)
    {
        String s = "";
        if(audioitem != null)
        {
            String s1 = getString(com.mivorio.dev86290.app221307.R.string.listening_to);
            String s2 = audioitem.getTitle();
            if(s2 != null && s2.length() > 0)
            {
                String s6 = s1 + " " + s2;
                String s7 = audioitem.getArtist();
                String s8 = audioitem.getAlbum();
                String s9 = audioitem.getPubDate();
                boolean flag1;
                boolean flag2;
                boolean flag3;
                String s10;
                if(s7 != null && s7.length() > 0)
                    flag1 = true;
                else
                    flag1 = false;
                if(s8 != null && s8.length() > 0)
                    flag2 = true;
                else
                    flag2 = false;
                if(s9 != null && s9.length() > 0)
                    flag3 = true;
                else
                    flag3 = false;
                s10 = s6;
                // The parentheses are added only when at least one of artist, album or date is
                // non-empty, so there is never a bare "()".
                if(flag1 || flag2 || flag3)
                {
                    String s11 = s6 + " (";
                    if(flag1)
                    {
                        s11 = s11 + s7;
                        if(flag2)
                            s11 = s11 + ", " + s8;
                        if(flag3)
                            s11 = s11 + ", " + DateUtils.formatDateTime(this, DateParser.parse(s9).getTime(), 0x80010);
                    } else
                    if(flag2)
                    {
                        s11 = s11 + s8;
                        if(flag3)
                            s11 = s11 + ", " + DateUtils.formatDateTime(this, DateParser.parse(s9).getTime(), 0x80010);
                    } else
                    if(flag3)
                        s11 = s11 + DateUtils.formatDateTime(this, DateParser.parse(s9).getTime(), 0x80010);
                    s10 = s11 + ")";
                }
                s = s10;
                // s is never empty here, because s6 already holds the prefix and the title, so a
                // space always comes before the uri.
                if(s.length() > 0)
                    s = s10 + " ";
                return s + audioitem.getUri();
            }
            s2 = audioitem.getUri();
            if(s2 != null && s2.length() > 0)
                return s1 + " " + audioitem.getUri();
        }
        return s;
    }

    /**
     * Sends the item at index i to SetRingtoneService; j is the ringtone type (1, 2 or 4) and must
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
                if(playlist.isValidIndex(i))
                    audioitem = playlist.getItem(i);
                if(audioitem != null)
                {
                    if(audioitem.getSourceType().isLiveStream())
                    {
                        Toast toast1 = Toast.makeText(this, getString(com.mivorio.dev86290.app221307.R.string.unable_to_set_live_stream, new Object[] {
                            getRingtoneTypeName(j)
                        }), 1);
                        toast1.show();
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
                    Toast toast2 = Toast.makeText(this, com.mivorio.dev86290.app221307.R.string.error_could_not_get_selected_item, 1);
                    toast2.show();
                }
            } else
            {
                Toast toast3 = Toast.makeText(this, com.mivorio.dev86290.app221307.R.string.error_no_attached_playlist, 1);
                toast3.show();
            }
        } else
        {
            Toast toast4 = Toast.makeText(this, getString(com.mivorio.dev86290.app221307.R.string.unable_to_set_no_external_storage, new Object[] {
                getRingtoneTypeName(j)
            }), 1);
            toast4.show();
        }
    }

    /**
     * Attaches or refreshes the PlaylistAdapter, then restores the scroll position that
     * savePlaybackState stored as "listIndex"/"listTop". Reusing the existing adapter keeps the
     * list from rebuilding when a new playlist comes in.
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
                    // A null cache service is not pushed, so an adapter that already has a
                    // provider keeps it until onStop clears it.
                    if(audioCacheService != null)
                        playlistadapter.setStateProvider(audioCacheService);
                }
            }
            sharedpreferences = getPreferences(0);
            if(sharedpreferences != null)
            {
                i = sharedpreferences.getInt("listIndex", 0);
                j = sharedpreferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(i, j);
            }
        }
    }

    static void attachListAdapter(Podcast3030 podcast3030, ListView listview)
    {
        podcast3030.restoreListAdapter(listview);
    }

    private void applyRepeatMode(RepeatMode repeatmode, String s)
    {
        if(audioService != null)
            audioService.setRepeatMode(repeatmode);
        if(playlist != null)
            playlist.setRepeatMode(repeatmode);
        SharedPreferences sharedpreferences = getSharedPreferences("com.mivorio.dev86290.app221307.SoundBoardActivity", 0);
        if(sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putString("REPEAT_MODE", repeatmode.name());
                editor.commit();
            }
        }
        // The same null and length test appears twice; a null or empty s changes the mode without
        // showing a toast, which is how the options-menu callers use it.
        if(s != null && s.length() > 0 && s != null && s.length() > 0)
        {
            // One Toast is created and reused, so repeated taps replace the message instead of
            // stacking toasts.
            if(toast == null)
                toast = Toast.makeText(this, "", 0);
            if(toast != null)
            {
                toast.setText(s);
                toast.show();
            }
        }
    }

    private void setTrackTitle(String s)
    {
        statusText = s;
        if(trackTitleView == null)
            trackTitleView = (TextView)findViewById(com.mivorio.dev86290.app221307.R.id.track_title);
        if(trackTitleView != null)
            trackTitleView.setText(s);
    }

    static boolean positionLoggingEnabled()
    {
        return false;
    }

    /**
     * True only when the cache service is bound and the cached file for this uri exists on disk.
     */
    static boolean isDownloaded(Podcast3030 podcast3030, String s)
    {
        return podcast3030.audioCacheService != null && s != null && s.length() > 0 && new File(podcast3030.audioCacheService.getString(s)).exists();
    }

    /**
     * Starts playback of list position i. The service's playlist is set before the play intent, so
     * TRACK_INDEX refers to this playlist. A saved position of 0 or more is passed as SEEK_TO so
     * playback resumes there.
     */
    private void playTrack(int i)
    {
        if(playlist != null)
            playlist.setCurrentIndex(i);
        // The item comes from the list adapter, not from playlist, so i has to be a valid adapter
        // position.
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
            // The title view is cleared so that setTrackTitle looks it up again on the next
            // update.
            trackTitleView = null;
            // Binding uses the same play intent; bindPending keeps bindAudioService from binding a
            // second time before the connection reports back.
            if(!serviceBound)
            {
                bindPending = true;
                bindService(intent, audioServiceConnection, 1);
            }
        }
    }

    // Carries the service's current track over into the given playlist and hands it to the service.
    static void syncServicePlaylist(Podcast3030 podcast3030, Playlist playlist1)
    {
        if(podcast3030.audioService != null && playlist1 != null)
        {
            Playlist playlist2 = podcast3030.audioService.getPlaylist();
            if(playlist2 != null)
            {
                // beginCompare runs before the matches/hasSameSource checks that follow.
                Playlist.beginCompare();
                if(!playlist2.matches(podcast3030.playlist))
                {
                    // When the service plays a playlist from another source, this returns before
                    // setPlaylist, so the service keeps playing what it has.
                    if(!playlist2.hasSameSource(playlist1))
                        return;
                    int i = playlist2.getCurrentIndex();
                    // The service's index is used only if it still points at the item the service
                    // is playing; otherwise the item is looked up in the new list, first by
                    // identity and then by uri, and -1 means no match.
                    if(i == -1 || !AudioItem.areSame(playlist2.getItem(i), podcast3030.audioService.getCurrentItem()))
                    {
                        AudioItem audioitem = podcast3030.audioService.getCurrentItem();
                        if(audioitem != null)
                        {
                            i = playlist1.indexOf(audioitem);
                            if(i == -1)
                                i = playlist1.indexOfUri(audioitem.getUri());
                        } else
                        {
                            i = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's current index as it
                    // is.
                    if(playlist1.isValidIndex(i))
                        playlist1.setCurrentIndex(i);
                }
                // Shuffle order is copied whenever the service had a playlist, so the
                // next/previous order survives the swap to the new list.
                playlist1.setShuffleOrder(podcast3030.audioService.getShuffleOrder());
            }
            podcast3030.audioService.setPlaylist(playlist1);
            podcast3030.audioService.applyPlaylist();
        }
    }

    static boolean nowPlayingLoggingEnabled()
    {
        return false;
    }

    /**
     * Maps the ringtone type codes 1, 2 and 4 to display names; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int i)
    {
        String s;
        switch(i)
        {
        case 1:
            s = getString(com.mivorio.dev86290.app221307.R.string.ringtone);
            break;

        case 2:
            s = getString(com.mivorio.dev86290.app221307.R.string.notification_sound);
            break;

        case 4:
            s = getString(com.mivorio.dev86290.app221307.R.string.alarm_sound);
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

    static RepeatMode defaultRepeatMode()
    {
        return RepeatMode.OFF;
    }

    static int resetTrackInfoFields(Podcast3030 podcast3030)
    {
        podcast3030.trackInfoScrollY = 0;
        return 0;
    }

    static boolean playlistLoggingEnabled()
    {
        return false;
    }

    static TrackInfoTask cancelTrackInfoLoad(Podcast3030 podcast3030)
    {
        podcast3030.trackInfoTask = null;
        return null;
    }

    /**
     * A feed episode's description is HTML; the info dialog shows it as plain text.
     */
    static void updateTrackInfoText(Podcast3030 podcast3030)
    {
        if(podcast3030.trackInfoDescription != null)
            podcast3030.trackInfoDescription = android.text.Html.fromHtml(podcast3030.trackInfoDescription).toString().trim();
    }

    /**
     * Asks the playlist manager service to re-expand the podcast feed and save the result. The
     * outcome comes back as a PLAYLIST_EXPANDED or ERROR broadcast, and the refresh spinner is
     * shown until then.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev86290.app221307.Podcast3030.PlaylistManager.action.EXPAND", null, this, Podcast3030_PlaylistManager.class);
        Playlist playlist1 = (new PlaylistExpander(this)).setAssetPath("Podcast3030/podcast_playlist_221307_86290_3030").setExpandMode(ExpandMode.MANUAL).setPlaybackOrder(getPlaybackOrder()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev86290.app221307.Podcast3030_Episode").build();
        if(playlist1 != null)
        {
            intent.putExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.PLAYLIST", playlist1);
            intent.putExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.FILES_RES_ID", com.mivorio.dev86290.app221307.R.array.Podcast3030_track_files);
            intent.putExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.TITLES_RES_ID", com.mivorio.dev86290.app221307.R.array.Podcast3030_track_titles);
            intent.putExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.mivorio.dev86290.app221307.R.array.Podcast3030_track_descriptions);
            intent.putExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.mivorio.dev86290.app221307.R.array.Podcast3030_track_types);
            intent.putExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.FILENAME", "Podcast3030_playlist.json");
            intent.putExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshSpinner();
        } else
        {
            Toast toast1 = Toast.makeText(this, "Unable to expand playlist.", 1);
            toast1.show();
            restoreListAdapter(getListView());
        }
    }

    /**
     * The local starts as SEQUENTIAL, so the null branch never runs and this method always returns
     * SEQUENTIAL.
     */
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
     * Saves the scroll position (first visible row and its pixel offset) and the playlist state
     * for restoreListAdapter. It is called from onPause and before a refresh.
     */
    private void savePlaybackState()
    {
        View view;
        int i;
        int j;
        j = getListView().getFirstVisiblePosition();
        view = getListView().getChildAt(0);
        i = 0;
        // The offset stays 0 when the list has no children, for example when it is empty.
        if(view != null)
            i = view.getTop();
        SharedPreferences sharedpreferences = getPreferences(0);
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

    static void setCurrentTime(Podcast3030 podcast3030, String s)
    {
        if(podcast3030.currentTimeView == null)
            podcast3030.currentTimeView = (TextView)podcast3030.findViewById(com.mivorio.dev86290.app221307.R.id.time_current);
        if(podcast3030.currentTimeView != null)
            podcast3030.currentTimeView.setText(s);
    }

    static void showTrackTitle(Podcast3030 podcast3030, String s)
    {
        podcast3030.setTrackTitle(s);
    }

    /**
     * True only when the bound service is playing a playlist from the same source as this screen;
     * next and previous use this to choose between the service and local stepping.
     */
    final boolean isPlayingThisPlaylist()
    {
        boolean flag = false;
        if(audioService != null && playlist != null)
            flag = playlist.hasSameSource(audioService.getPlaylist());
        return flag;
    }

    /**
     * The service's now-playing text is preferred over the playlist; the "no_track" placeholder is
     * skipped. If nothing is found, the text falls back to "listening_to <app title>" so a share
     * is never empty.
     */
    private Intent createShareIntent()
    {
        String s = "";
        if(audioService != null && audioService.hasNowPlayingText())
        {
            String s1 = audioService.getNowPlayingText();
            if(s1 != null && s1.length() > 0 && !s1.equals(getString(com.mivorio.dev86290.app221307.R.string.no_track)))
                s = getString(com.mivorio.dev86290.app221307.R.string.listening_to) + " " + s1;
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
            s = getString(com.mivorio.dev86290.app221307.R.string.listening_to) + " " + s2;
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", s);
        return intent;
    }

    /**
     * When the refresh menu item does not exist yet, refreshInProgress records the request and
     * onCreateOptionsMenu shows the spinner once the item is created.
     */
    private void showRefreshSpinner()
    {
        if(refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(com.mivorio.dev86290.app221307.R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else
        {
            refreshInProgress = true;
        }
    }

    final void hideRefreshSpinner()
    {
        if(refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        refreshInProgress = false;
    }

    static void startCacheStatusRefresh(Podcast3030 podcast3030)
    {
        podcast3030.playlistLoader = new PlaylistLoader(podcast3030);
        if(podcast3030.playlistLoader != null)
            podcast3030.playlistLoader.execute(new Void[0]);
    }

    final void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev86290.app221307.Podcast3030.PlaylistManager.action.SAVE", null, this, Podcast3030_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.FILENAME", "Podcast3030_playlist.json");
        intent.putExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }

    /**
     * Binds without starting; bindPending blocks duplicate binds until the connection callback or
     * onStop resets it.
     */
    final void bindAudioService()
    {
        if(!serviceBound && !bindPending)
        {
            bindPending = true;
            Intent intent = new Intent("com.mivorio.dev86290.app221307.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev86290.app221307.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, 1);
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

    @Override
    public void onClick(View view)
    {
        if(view == null)
            return;
        int i = view.getId();
        if(i == com.mivorio.dev86290.app221307.R.id.play)
        {
            if(audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.applyPlaylist();
                Intent intent14 = new Intent(audioService.getPlayAction(), null, this, AudioService.class);
                int i1 = 0;
                if(playlist != null)
                    i1 = playlist.getCurrentIndex();
                intent14.putExtra("com.mivorio.dev86290.app221307.extra.TRACK_INDEX", i1);
                intent14.putExtra("com.mivorio.dev86290.app221307.extra.PLAYER_TYPE", 2);
                startService(intent14);
                Analytics.trackEvent("Podcast", "Play", "Podcast3030");
            }
        } else
        if(i == com.mivorio.dev86290.app221307.R.id.pause)
        {
            if(audioService != null)
            {
                Intent intent13 = new Intent(audioService.getPauseAction(), null, this, AudioService.class);
                startService(intent13);
            }
        } else
        if(i == com.mivorio.dev86290.app221307.R.id.stop)
        {
            if(audioService != null)
            {
                Intent intent12 = new Intent(audioService.getStopAction(), null, this, AudioService.class);
                startService(intent12);
            }
        } else
        if(i == com.mivorio.dev86290.app221307.R.id.prev)
        {
            if(isPlayingThisPlaylist())
            {
                Intent intent11 = new Intent(audioService.getPreviousAction(), null, this, AudioService.class);
                startService(intent11);
            } else
            if(playlist != null)
            {
                playlist.previous();
                BaseAdapter baseadapter1 = (BaseAdapter)getListAdapter();
                if(baseadapter1 != null)
                    baseadapter1.notifyDataSetChanged();
            } else
            {
                Toast toast1 = Toast.makeText(this, com.mivorio.dev86290.app221307.R.string.error_no_playlist, 1);
                toast1.show();
            }
        } else
        if(i == com.mivorio.dev86290.app221307.R.id.next)
        {
            if(isPlayingThisPlaylist())
            {
                Intent intent10 = new Intent(audioService.getNextAction(), null, this, AudioService.class);
                startService(intent10);
            } else
            if(playlist != null)
            {
                playlist.next(AdvanceMode.MANUAL);
                BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                if(baseadapter != null)
                    baseadapter.notifyDataSetChanged();
            } else
            {
                Toast toast2 = Toast.makeText(this, com.mivorio.dev86290.app221307.R.string.error_no_playlist, 1);
                toast2.show();
            }
        } else
        if(i == com.mivorio.dev86290.app221307.R.id.indicator_shuffle_box)
        {
            PlaybackOrder playbackorder1;
            if(getPlaybackOrder() == PlaybackOrder.SEQUENTIAL)
                playbackorder1 = PlaybackOrder.SHUFFLE;
            else
                playbackorder1 = PlaybackOrder.SEQUENTIAL;
        } else
        if(i == com.mivorio.dev86290.app221307.R.id.indicator_repeat_box)
        {
            // Each tap moves the playlist's repeat mode on: off, one track, all tracks, off.
            RepeatMode repeatmode1 = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
            switch(repeatmode1)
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
     * Context items carry the adapter position as their item id and the action as their group id;
     * playlistOffset turns the position into a playlist index. Group ids match those added in
     * onCreateContextMenu.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuitem)
    {
        if(menuitem.getItemId() == -1)
            return super.onContextItemSelected(menuitem);
        int i = playlistOffset + menuitem.getItemId();
        switch(menuitem.getGroupId())
        {
        case 1:
            if(ringtoneEnabled)
                setAsRingtone(i, 1);
            break;

        case 2:
            if(notificationEnabled)
                setAsRingtone(i, 2);
            break;

        case 3:
            if(alarmEnabled)
                setAsRingtone(i, 4);
            break;

        case 4:
            if(shareEnabled)
            {
                Intent intent = null;
                if(playlist != null)
                {
                    AudioItem audioitem = playlist.getItem(i);
                    if(audioitem != null)
                    {
                        String s = getNowPlayingText(audioitem);
                        if(s.length() == 0)
                        {
                            String s1 = UiHelper.getAppTitle(this, themeColor);
                            s = getString(com.mivorio.dev86290.app221307.R.string.listening_to) + " " + s1;
                        }
                        intent = new Intent("android.intent.action.SEND");
                        intent.setType("text/plain");
                        intent.putExtra("android.intent.extra.TEXT", s);
                    } else
                    {
                        Toast toast1 = Toast.makeText(this, com.mivorio.dev86290.app221307.R.string.error_could_not_get_selected_item, 1);
                        toast1.show();
                    }
                } else
                {
                    Toast toast2 = Toast.makeText(this, com.mivorio.dev86290.app221307.R.string.error_no_attached_playlist, 1);
                    toast2.show();
                }
                if(intent != null)
                    startActivity(intent);
            }
            break;

        case 6:
            if(playlist != null)
            {
                AudioItem audioitem1 = playlist.getItem(i);
                if(audioitem1 != null)
                {
                    // The result of the live-stream check is discarded; both kinds of item go on
                    // to the loading dialog, 3.
                    audioitem1.getSourceType().isLiveStream();
                    trackInfoItem = audioitem1;
                    showDialog(3);
                }
            }
            break;

        case 11:
            if(playlist != null)
            {
                AudioItem audioitem2 = playlist.getItem(i);
                if(audioitem2 != null && audioitem2.isRemote() && !audioitem2.getSourceType().isLiveStream())
                {
                    // With the cache service bound, the download call is made on it directly.
                    // Otherwise the cache service is started with an intent, and AUTOPLAY asks for
                    // playback once the download finishes.
                    if(audioCacheService != null)
                    {
                        audioCacheService.download(audioitem2.getUri(), false, true);
                    } else
                    {
                        Intent intent8 = new Intent("com.mivorio.dev86290.app221307.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                        intent8.putExtra("com.mivorio.dev86290.app221307.extra.FROM_URI", audioitem2.getUri());
                        intent8.putExtra("com.mivorio.dev86290.app221307.extra.AUTOPLAY", true);
                        startService(intent8);
                    }
                    Analytics.trackEvent("Podcast", "Play", "Podcast3030");
                }
            }
            break;

        case 12:
            if(playlist != null)
            {
                AudioItem audioitem3 = playlist.getItem(i);
                if(audioitem3 != null && audioitem3.isRemote() && !audioitem3.getSourceType().isLiveStream())
                {
                    if(audioCacheService != null)
                    {
                        audioCacheService.download(audioitem3.getUri(), false, false);
                    } else
                    {
                        Intent intent7 = new Intent("com.mivorio.dev86290.app221307.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                        intent7.putExtra("com.mivorio.dev86290.app221307.extra.FROM_URI", audioitem3.getUri());
                        intent7.putExtra("com.mivorio.dev86290.app221307.extra.AUTOPLAY", false);
                        startService(intent7);
                    }
                }
            }
            break;

        case 13:
            if(playlist != null && audioCacheService != null)
            {
                AudioItem audioitem4 = playlist.getItem(i);
                if(audioitem4 != null)
                    audioCacheService.cancel(audioitem4.getUri());
            }
            break;

        case 14:
            playTrack(i);
            Analytics.trackEvent("Podcast", "Play", "Podcast3030");
            break;

        case 15:
            playTrack(i);
            Analytics.trackEvent("Podcast", "Play", "Podcast3030");
            break;

        case 16:
            if(audioService != null && playlist != null && playlist.hasSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(i))
            {
                audioService.applyPlaylist();
                audioService.setUserAction(true);
                Intent intent12 = new Intent(audioService.getPauseAction(), null, this, AudioService.class);
                startService(intent12);
            }
            break;

        case 17:
            if(audioService != null && playlist != null && playlist.hasSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(i))
            {
                audioService.applyPlaylist();
                audioService.setUserAction(true);
                Intent intent11 = new Intent(audioService.getStopAction(), null, this, AudioService.class);
                startService(intent11);
            }
            break;

        // Rewind seeks to 0 when this item is playing now; in any case, once the cache service is
        // bound, the saved position is reset to 0 so the next play starts at the beginning.
        case 18:
            if(audioService != null && playlist != null)
            {
                boolean flag8 = false;
                if(playlist.hasSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(i))
                {
                    audioService.applyPlaylist();
                    audioService.setUserAction(true);
                    audioService.seekTo(0);
                    if(audioCacheService != null)
                        audioCacheService.putInt(playlist.getUri(i), 0);
                    flag8 = true;
                } else
                if(audioCacheService != null)
                {
                    audioCacheService.putInt(playlist.getUri(i), 0);
                    flag8 = true;
                }
                if(flag8)
                {
                    BaseAdapter baseadapter1 = (BaseAdapter)getListAdapter();
                    if(baseadapter1 != null)
                        baseadapter1.notifyDataSetChanged();
                }
            }
            break;

        case 19:
            if(playlist != null)
            {
                AudioItem audioitem5 = playlist.getItem(i);
                if(audioitem5 != null)
                    if(audioCacheService != null)
                    {
                        audioCacheService.delete(audioitem5.getUri());
                    } else
                    {
                        Intent intent9 = new Intent("com.mivorio.dev86290.app221307.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                        intent9.putExtra("com.mivorio.dev86290.app221307.extra.FROM_URI", audioitem5.getUri());
                        startService(intent9);
                    }
            }
            break;

        default:
            return super.onContextItemSelected(menuitem);
        }
        return true;
    }

    /**
     * Restores saved state, then loads the playlist. An expandable feed is loaded by the manager
     * service, unless the manager is already running, in which case its broadcast will deliver it.
     * A fixed asset playlist is built here directly.
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        ListView listview;
        boolean flag1;
        super.onCreate(bundle);
        setContentView(com.mivorio.dev86290.app221307.R.layout.audio_list);
        Analytics.init(this);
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
        View view = findViewById(com.mivorio.dev86290.app221307.R.id.background_frosting);
        // The frosting color is semi-transparent dark grey, with alpha 0x7f.
        if(view != null)
            view.setBackgroundColor(0x7f333333);
        flag1 = false;
        if(bundle != null)
        {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            boolean flag;
            // A dialog that was open or loading at save time makes flag1 true, which forces a max
            // age of 0 below.
            if(trackInfoItem != null)
                flag = true;
            else
                flag = showingTrackInfo;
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
            refreshInProgress = bundle.getBoolean("StartProgressWhenActionReady");
            refreshActionNeeded = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
            flag1 = flag;
        }
        if(!Podcast3030_PlaylistManager.isLoading(this))
        {
            playlistExpandable = Playlist.isExpandable(this);
            if(playlistExpandable)
            {
                long l;
                Intent intent;
                refreshActionNeeded = true;
                l = 0L;
                // When no track-info dialog is being restored, a cached playlist up to one day old
                // is accepted (86400000 ms = 24 h); otherwise the max age is 0.
                if(!showingTrackInfo && !flag1)
                    l = 86400000L;
                intent = new Intent("com.mivorio.dev86290.app221307.Podcast3030.PlaylistManager.action.LOAD", null, this, Podcast3030_PlaylistManager.class);
                intent.putExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.FILENAME", "Podcast3030_playlist.json");
                intent.putExtra("com.mivorio.dev86290.app221307.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
                startService(intent);
            } else
            {
                playlist = (new PlaylistExpander(this)).setAssetPath("Podcast3030/podcast_playlist_221307_86290_3030").setContext(this).setExpandMode(ExpandMode.MANUAL).setPlaybackOrder(getPlaybackOrder()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev86290.app221307.Podcast3030_Episode").build();
                restoreListAdapter(listview);
            }
        } else
        {
            // On a fresh start with a manager already running, it is its broadcast that fills in
            // playlist; only the refresh action is decided here.
            if(bundle == null)
            {
                playlistExpandable = Playlist.isExpandable(this);
                refreshActionNeeded = playlistExpandable;
            }
            if(Podcast3030_PlaylistManager.isExpanding(this))
                showRefreshSpinner();
        }
        // Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys change media volume on this
        // screen.
        setVolumeControlStream(3);
        SessionTracker.init(this, (LinearLayout)findViewById(com.mivorio.dev86290.app221307.R.id.contentLayout));
        AppInitializer.init(this);
    }

    /**
     * The entries depend on cache and playback state. A remote, not-yet-cached item gets download,
     * stream, cancel, pause, stop and rewind entries; other items get play, pause, stop, rewind
     * and delete. Nothing is added until the cache service is bound, except share.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        boolean flag = true;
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
            contextmenu.setHeaderTitle(com.mivorio.dev86290.app221307.R.string.audio_context_menu_title);
        if(audioCacheService != null)
        {
            if(audioitem != null && audioitem.isRemote() && !audioitem.isStreamOnly() && !audioCacheService.isFlagged(audioitem.getUri()))
            {
                String s = audioitem.getUri();
                CacheState cachestate;
                boolean flag1;
                // Download entries are offered only when the item is not queued, downloading,
                // downloaded or playing.
                if(audioCacheService != null && (cachestate = audioCacheService.getItem(s)) != CacheState.QUEUED && cachestate != CacheState.DOWNLOADING && cachestate != CacheState.DOWNLOADED && cachestate != CacheState.PLAYING)
                    flag1 = true;
                else
                    flag1 = false;
                if(flag1)
                {
                    if(audioCacheService.getItem(audioitem.getUri()) != CacheState.STREAMING)
                        contextmenu.add(11, adaptercontextmenuinfo.position, 0, com.mivorio.dev86290.app221307.R.string.podcast_context_menu_download_and_play);
                    contextmenu.add(12, adaptercontextmenuinfo.position, 0, com.mivorio.dev86290.app221307.R.string.podcast_context_menu_download);
                }
                String s1 = audioitem.getUri();
                if(audioCacheService != null && audioCacheService.getItem(s1) == CacheState.DOWNLOADING)
                    contextmenu.add(13, adaptercontextmenuinfo.position, 0, com.mivorio.dev86290.app221307.R.string.podcast_context_menu_cancel_download);
                String s2 = audioitem.getUri();
                CacheState cachestate1;
                boolean flag2;
                if(audioCacheService != null && (cachestate1 = audioCacheService.getItem(s2)) != CacheState.STREAMING && cachestate1 != CacheState.DOWNLOADING && cachestate1 != CacheState.DOWNLOADED && cachestate1 != CacheState.PLAYING)
                    flag2 = true;
                else
                    flag2 = false;
                if(flag2)
                    contextmenu.add(14, adaptercontextmenuinfo.position, 0, com.mivorio.dev86290.app221307.R.string.podcast_context_menu_stream);
                // flag means this row is the current track of the playlist the service is playing;
                // the pause, stop and rewind entries that drive the service depend on it.
                if(audioService == null || !playlist.hasSameSource(audioService.getPlaylist()) || !playlist.isCurrentIndex(j))
                    flag = false;
                if(flag && audioService.isPlaying())
                    contextmenu.add(16, adaptercontextmenuinfo.position, 0, com.mivorio.dev86290.app221307.R.string.podcast_context_menu_pause);
                if(flag && (audioService.isPlaying() || audioService.isPaused()))
                {
                    contextmenu.add(17, adaptercontextmenuinfo.position, 0, com.mivorio.dev86290.app221307.R.string.podcast_context_menu_stop);
                    if(audioService != null && audioService.getPosition() > 0)
                        contextmenu.add(18, adaptercontextmenuinfo.position, 0, com.mivorio.dev86290.app221307.R.string.podcast_context_menu_rewind);
                } else
                if(audioCacheService.getInt(audioitem.getUri()) > 0)
                    contextmenu.add(18, adaptercontextmenuinfo.position, 0, com.mivorio.dev86290.app221307.R.string.podcast_context_menu_rewind);
            } else
            {
                if(audioService == null || !playlist.hasSameSource(audioService.getPlaylist()) || !playlist.isCurrentIndex(j))
                    flag = false;
                PlaybackState playbackstate = playlist.getState();
                if(!flag || playbackstate != PlaybackState.Playing)
                    contextmenu.add(15, adaptercontextmenuinfo.position, 0, com.mivorio.dev86290.app221307.R.string.podcast_context_menu_play);
                if(flag)
                {
                    if(playbackstate == PlaybackState.Playing || playbackstate == PlaybackState.Preparing)
                        contextmenu.add(16, adaptercontextmenuinfo.position, 0, com.mivorio.dev86290.app221307.R.string.podcast_context_menu_pause);
                    if(playbackstate != PlaybackState.Stopped)
                        contextmenu.add(17, adaptercontextmenuinfo.position, 0, com.mivorio.dev86290.app221307.R.string.podcast_context_menu_stop);
                    if(audioService != null && audioService.getPosition() > 0)
                        contextmenu.add(18, adaptercontextmenuinfo.position, 0, com.mivorio.dev86290.app221307.R.string.podcast_context_menu_rewind);
                } else
                if(audioCacheService.getInt(audioitem.getUri()) > 0)
                    contextmenu.add(18, adaptercontextmenuinfo.position, 0, com.mivorio.dev86290.app221307.R.string.podcast_context_menu_rewind);
                if(audioitem != null && audioCacheService.isFlagged(audioitem.getUri()))
                    contextmenu.add(19, adaptercontextmenuinfo.position, 0, com.mivorio.dev86290.app221307.R.string.podcast_context_menu_delete);
            }
        }
        if(shareEnabled)
            contextmenu.add(4, adaptercontextmenuinfo.position, 0, com.mivorio.dev86290.app221307.R.string.audio_context_menu_share);
    }

    /**
     * Dialog ids: 0 comes from DialogFactory, 2 shows the track info, and 3 is the indeterminate
     * progress dialog shown while track info loads.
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
            trackInfoView = LayoutInflater.from(this).inflate(com.mivorio.dev86290.app221307.R.layout.audio_track_info, null);
            dialog = (new AlertDialog.Builder(this)).setTitle(com.mivorio.dev86290.app221307.R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(com.mivorio.dev86290.app221307.R.string.ok, new ProgressClickListener(this)).setOnCancelListener(new ProgressCancelListener(this)).create();
            break;

        case 3:
            ProgressDialog progressdialog = new ProgressDialog(this);
            dialog = progressdialog;
            progressdialog.setMessage(getString(com.mivorio.dev86290.app221307.R.string.getting_track_info));
            progressdialog.setIndeterminate(true);
            progressdialog.setOnCancelListener(new LoadCancelListener(this));
            break;

        default:
            dialog = super.onCreateDialog(i);
            break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuinflater;
        menuinflater = getSupportMenuInflater();
        menuinflater.inflate(com.mivorio.dev86290.app221307.R.menu.podcast_list_options_menu, menu);
        if(shareMenuVisible)
        {
            MenuItem menuitem = menu.findItem(com.mivorio.dev86290.app221307.R.id.share);
            if(menuitem != null)
            {
                // The share provider gets its history file and intent only when the share menu is
                // visible; otherwise the item is removed.
                com.actionbarsherlock.widget.ShareActionProvider shareactionprovider = (com.actionbarsherlock.widget.ShareActionProvider)menuitem.getActionProvider();
                shareactionprovider.setShareHistoryFileName("share_history.xml");
                shareactionprovider.setShareIntent(createShareIntent());
            }
        } else
        {
            menu.removeItem(com.mivorio.dev86290.app221307.R.id.share);
        }
        UiHelper.addCommonMenuItems(menuinflater, menu);
        // refreshMenuItem is cached for showRefreshSpinner and hideRefreshSpinner; clearing it
        // when there is no refresh action makes later spinner requests only set the flag.
        if(refreshActionNeeded)
        {
            refreshMenuItem = menu.findItem(com.mivorio.dev86290.app221307.R.id.refresh);
            if(refreshInProgress)
                showRefreshSpinner();
        } else
        {
            refreshMenuItem = null;
            menu.removeItem(com.mivorio.dev86290.app221307.R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        AudioService audioservice = audioService;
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
     * Opens the episode screen; FLAG_ACTIVITY_CLEAR_TOP (0x4000000) reuses an existing instance
     * instead of stacking a new one.
     */
    @Override
    protected void onListItemClick(ListView listview, View view, int i, long l)
    {
        int j = playlistOffset + i;
        if(j >= 0)
        {
            Intent intent = new Intent(this, Podcast3030_Episode.class);
            intent.addFlags(0x4000000);
            intent.putExtra("TRACK_INDEX", j);
            intent.putExtra("PLAYLIST", playlist);
            startActivity(intent);
        }
        super.onListItemClick(listview, view, i, l);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        boolean flag;
        switch(menuitem.getItemId())
        {
        case com.mivorio.dev86290.app221307.R.id.stop:
            if(audioService != null)
            {
                Intent intent7 = new Intent(audioService.getStopAction(), null, this, AudioService.class);
                startService(intent7);
            }
            flag = true;
            break;

        case com.mivorio.dev86290.app221307.R.id.preferences:
            startActivity(new Intent(this, PodcastPreferences.class));
            flag = true;
            break;

        case com.mivorio.dev86290.app221307.R.id.refresh:
            // The scroll position is saved first so restoreListAdapter can put it back after the
            // expanded list arrives.
            savePlaybackState();
            expandPlaylist();
            Analytics.trackEvent("Podcast", "Refresh", "Podcast3030");
            Analytics.logEvent("Podcast", "Refresh", null);
            flag = true;
            break;

        case com.mivorio.dev86290.app221307.R.id.share:
            startActivity(createShareIntent());
            flag = true;
            break;

        case com.mivorio.dev86290.app221307.R.id.shuffle_mode_on:
            {
                PlaybackOrder playbackorder1 = PlaybackOrder.SHUFFLE;
                flag = false;
                break;
            }

        case com.mivorio.dev86290.app221307.R.id.shuffle_mode_off:
            {
                PlaybackOrder playbackorder = PlaybackOrder.SEQUENTIAL;
                flag = false;
                break;
            }

        case com.mivorio.dev86290.app221307.R.id.repeat_mode_off:
            if(playlist != null)
            {
                applyRepeatMode(RepeatMode.OFF, null);
                flag = true;
            } else
            {
                flag = false;
            }
            break;

        case com.mivorio.dev86290.app221307.R.id.repeat_mode_single:
            if(playlist != null)
            {
                applyRepeatMode(RepeatMode.ONE_TRACK, null);
                flag = true;
            } else
            {
                flag = false;
            }
            break;

        case com.mivorio.dev86290.app221307.R.id.repeat_mode_all:
            if(playlist != null)
            {
                applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                flag = true;
            } else
            {
                flag = false;
            }
            break;

        case com.mivorio.dev86290.app221307.R.id.goto_current_track:
            if(playlist != null && audioService != null)
            {
                boolean flag5 = playlist.hasSameSource(audioService.getPlaylist());
                int k = playlist.getCurrentIndex();
                if(flag5 && k != -1)
                {
                    Intent intent6 = new Intent(this, Podcast3030_Episode.class);
                    intent6.addFlags(0x4000000);
                    intent6.putExtra("TRACK_INDEX", k);
                    intent6.putExtra("PLAYLIST", playlist);
                    startActivity(intent6);
                } else
                {
                    Toast toast1 = Toast.makeText(this, com.mivorio.dev86290.app221307.R.string.no_current_track_available, 1);
                    toast1.show();
                }
            } else
            {
                Toast toast2 = Toast.makeText(this, com.mivorio.dev86290.app221307.R.string.no_current_track_available, 1);
                toast2.show();
            }
            flag = true;
            break;

        default:
            flag = false;
            break;
        }
        // Items left unhandled here go to the shared UiHelper menu handling, then to the
        // superclass.
        return flag || UiHelper.handleCommonMenuItem(this, menuitem) || super.onOptionsItemSelected(menuitem);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        savePlaybackState();
        SessionTracker.stopRefresh();
        SessionTracker.pause();
        retainingConfiguration = false;
    }

    /**
     * For dialog 2, each field's heading, divider and text are shown only when the field is
     * non-empty; visibility 0 is VISIBLE and 8 is GONE. Dialog 3 starts the fitting metadata task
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
                TextView textview = (TextView)trackInfoView.findViewById(com.mivorio.dev86290.app221307.R.id.title_text);
                if(textview != null)
                    if(trackInfoTitle != null && trackInfoTitle.length() > 0)
                        textview.setText(trackInfoTitle);
                    else
                        textview.setText(getString(com.mivorio.dev86290.app221307.R.string.no_title));
                View view = trackInfoView.findViewById(com.mivorio.dev86290.app221307.R.id.artist_heading);
                View view1 = trackInfoView.findViewById(com.mivorio.dev86290.app221307.R.id.artist_line);
                TextView textview1 = (TextView)trackInfoView.findViewById(com.mivorio.dev86290.app221307.R.id.artist_text);
                if(trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if(view != null)
                        view.setVisibility(0);
                    if(view1 != null)
                        view1.setVisibility(0);
                    if(textview1 != null)
                    {
                        textview1.setText(trackInfoArtist);
                        textview1.setVisibility(0);
                    }
                } else
                {
                    if(view != null)
                        view.setVisibility(8);
                    if(view1 != null)
                        view1.setVisibility(8);
                    if(textview1 != null)
                        textview1.setVisibility(8);
                }
                View view2 = trackInfoView.findViewById(com.mivorio.dev86290.app221307.R.id.album_heading);
                View view3 = trackInfoView.findViewById(com.mivorio.dev86290.app221307.R.id.album_line);
                TextView textview2 = (TextView)trackInfoView.findViewById(com.mivorio.dev86290.app221307.R.id.album_text);
                if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if(view2 != null)
                        view2.setVisibility(0);
                    if(view3 != null)
                        view3.setVisibility(0);
                    if(textview2 != null)
                    {
                        textview2.setText(trackInfoAlbum);
                        textview2.setVisibility(0);
                    }
                } else
                {
                    if(view2 != null)
                        view2.setVisibility(8);
                    if(view3 != null)
                        view3.setVisibility(8);
                    if(textview2 != null)
                        textview2.setVisibility(8);
                }
                View view4 = trackInfoView.findViewById(com.mivorio.dev86290.app221307.R.id.year_heading);
                View view5 = trackInfoView.findViewById(com.mivorio.dev86290.app221307.R.id.year_line);
                TextView textview3 = (TextView)trackInfoView.findViewById(com.mivorio.dev86290.app221307.R.id.year_text);
                if(trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if(view4 != null)
                        view4.setVisibility(0);
                    if(view5 != null)
                        view5.setVisibility(0);
                    if(textview3 != null)
                    {
                        textview3.setText(trackInfoYear);
                        textview3.setVisibility(0);
                    }
                } else
                {
                    if(view4 != null)
                        view4.setVisibility(8);
                    if(view5 != null)
                        view5.setVisibility(8);
                    if(textview3 != null)
                        textview3.setVisibility(8);
                }
                View view6 = trackInfoView.findViewById(com.mivorio.dev86290.app221307.R.id.shoutcast_heading);
                View view7 = trackInfoView.findViewById(com.mivorio.dev86290.app221307.R.id.shoutcast_line);
                TextView textview4 = (TextView)trackInfoView.findViewById(com.mivorio.dev86290.app221307.R.id.shoutcast_text);
                if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if(view6 != null)
                        view6.setVisibility(0);
                    if(view7 != null)
                        view7.setVisibility(0);
                    if(textview4 != null)
                    {
                        textview4.setText(trackInfoShoutcast);
                        textview4.setVisibility(0);
                    }
                } else
                {
                    if(view6 != null)
                        view6.setVisibility(8);
                    if(view7 != null)
                        view7.setVisibility(8);
                    if(textview4 != null)
                        textview4.setVisibility(8);
                }
                View view8 = trackInfoView.findViewById(com.mivorio.dev86290.app221307.R.id.description_heading);
                View view9 = trackInfoView.findViewById(com.mivorio.dev86290.app221307.R.id.description_line);
                TextView textview5 = (TextView)trackInfoView.findViewById(com.mivorio.dev86290.app221307.R.id.description_text);
                if(trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if(view8 != null)
                        view8.setVisibility(0);
                    if(view9 != null)
                        view9.setVisibility(0);
                    if(textview5 != null)
                    {
                        textview5.setText(trackInfoDescription);
                        textview5.setVisibility(0);
                        ScrollView scrollview = (ScrollView)trackInfoView.findViewById(com.mivorio.dev86290.app221307.R.id.scrollview);
                        // The scroll is posted so it runs after layout, when the description has a
                        // height the saved scrollY can apply to.
                        if(scrollview != null)
                            scrollview.post(new ScrollToPositionRunnable(this, scrollview));
                    }
                } else
                {
                    if(view8 != null)
                        view8.setVisibility(8);
                    if(view9 != null)
                        view9.setVisibility(8);
                    if(textview5 != null)
                        textview5.setVisibility(8);
                }
            }
        } else
        if(i == 3)
        {
            AudioItem audioitem = trackInfoItem;
            if(audioitem != null)
            {
                if(audioitem.getSourceType().isLiveStream())
                {
                    trackInfoItem = audioitem;
                    TrackInfoTextCallback trackinfotextcallback = new TrackInfoTextCallback(this, audioitem);
                    StringTrackInfoTask stringtrackinfotask = new StringTrackInfoTask(trackinfotextcallback);
                    trackInfoTask = stringtrackinfotask;
                    stringtrackinfotask.execute(new String[] {
                        audioitem.getUri()
                    });
                } else
                {
                    trackInfoItem = audioitem;
                    TrackInfoMetadataCallback trackinfocallback = new TrackInfoMetadataCallback(this, audioitem);
                    // Asset items are read through an AssetFileDescriptor under the playlist's
                    // asset folder; remote items are fetched by uri.
                    if(audioitem.isAsset())
                    {
                        MetadataLoadTask metadataloadtask = new MetadataLoadTask(trackinfocallback);
                        trackInfoTask = metadataloadtask;
                        try
                        {
                            String s = audioitem.getUri();
                            String s1 = playlist.getAssetFolder();
                            // An empty or null folder means the uri is used directly as the asset
                            // path.
                            String s2 = s1 != null && !"".equals(s1) ? s1 + "/" + s : s;
                            metadataloadtask.execute(new AssetFileDescriptor[] {
                                getAssets().openFd(s2)
                            });
                        }
                        catch(IOException ioexception)
                        {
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
                        trackinfofetchtask.execute(new String[] {
                            audioitem.getUri()
                        });
                    }
                }
            } else
            {
                if(handler != null)
                    handler.post(new TrackInfoToastRunnable(this));
                Analytics.logEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        } else
        if(i == 0)
            DialogFactory.prepareDialog(dialog);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem menuitem = menu.findItem(com.mivorio.dev86290.app221307.R.id.goto_current_track);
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
        listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        SessionTracker.resume(this);
    }

    /**
     * The flag is set here and cleared again in onPause.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The track-info fields are saved even when empty, so a restored dialog 2 shows the same
     * content; the scroll offset is read only while the dialog view exists.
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
            View view = trackInfoView.findViewById(com.mivorio.dev86290.app221307.R.id.scrollview);
            if(view != null)
            {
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
     * Binds both services and registers the four receivers, each at most once; onStop undoes all
     * of it, so the receivers live only while the activity is started.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        SessionTracker.start();
        UiHelper.applyActionBarTheme(getSupportActionBar(), themeColor);
        playerType = PodcastPreferences.getPlaybackMode(this);
        bindAudioService();
        if(!audioCacheBound && !audioCacheBinding)
        {
            audioCacheBinding = true;
            Intent intent3 = new Intent("com.mivorio.dev86290.app221307.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(intent3, audioCacheConnection, 1);
        }
        if(audioCacheReceiver == null)
        {
            IntentFilter intentfilter3 = new IntentFilter("com.mivorio.dev86290.app221307.AudioCache.broadcast.DOWNLOADED");
            intentfilter3.addAction("com.mivorio.dev86290.app221307.AudioCache.broadcast.STATUS_CHANGE");
            intentfilter3.addAction("com.mivorio.dev86290.app221307.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentfilter3.addAction("com.mivorio.dev86290.app221307.AudioCache.broadcast.DELETED");
            intentfilter3.addAction("com.mivorio.dev86290.app221307.AudioCache.broadcast.LOADED");
            intentfilter3.addAction("com.mivorio.dev86290.app221307.AudioCache.broadcast.CANCELLED");
            intentfilter3.addAction("com.mivorio.dev86290.app221307.AudioCache.broadcast.ERROR");
            intentfilter3.addCategory("android.intent.category.DEFAULT");
            audioCacheReceiver = new Podcast3030$AudioCacheServiceReceiver(this);
            if(audioCacheReceiver != null)
                registerAppReceiver(audioCacheReceiver, intentfilter3);
        }
        if(audioServiceReceiver == null)
        {
            IntentFilter intentfilter2 = new IntentFilter("com.mivorio.dev86290.app221307.broadcast.STATE_CHANGED");
            intentfilter2.addAction("com.mivorio.dev86290.app221307.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentfilter2.addAction("com.mivorio.dev86290.app221307.broadcast.POSITION_CHANGED");
            intentfilter2.addAction("com.mivorio.dev86290.app221307.broadcast.TRACK_CHANGED");
            intentfilter2.addAction("com.mivorio.dev86290.app221307.broadcast.ERROR");
            intentfilter2.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Podcast3030$AudioServiceReceiver(this);
            if(audioServiceReceiver != null)
                registerAppReceiver(audioServiceReceiver, intentfilter2);
        }
        if(ringtoneReceiver == null)
        {
            IntentFilter intentfilter1 = new IntentFilter("com.mivorio.dev86290.app221307.SetRingtoneService.RINGTONE_SET");
            intentfilter1.addAction("com.mivorio.dev86290.app221307.SetRingtoneService.ERROR");
            intentfilter1.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Podcast3030$SetRingtoneReceiver(this);
            if(ringtoneReceiver != null)
                registerAppReceiver(ringtoneReceiver, intentfilter1);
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
     * Saves an expandable playlist unless a save is already running, cancels the cache-status task
     * and unbinds both services. The adapter's state provider is cleared first, so rows stop
     * asking the cache service that is being unbound.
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
        trackTitleView = null;
        seekBar = null;
        hideRefreshSpinner();
        SessionTracker.stop();
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService audioservice = audioService;
    }
}
