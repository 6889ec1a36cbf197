/*
 * List adapter that renders one row per playlist item. Each row has a title, a duration and
 * description line, a marker for the current track, a relative publish date and a cache status
 * text. Rows are inflated once and carry a RowHolder tag, so findViewById runs only for new views.
 * setPlaylist and setStateProvider swap the data and trigger a redraw. A null playlist yields an
 * empty list, and a null provider blanks the status text.
 */
package com.mivorio.dev86290.app221307;

import android.content.Context;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

public final class PlaylistAdapter extends BaseAdapter {
    private final int rowLayoutId;
    private Playlist playlist;
    /**
     * Source of per-item cache state and saved offsets, keyed by item URI.
     */
    private CacheStore stateProvider;
    /**
     * Only read in this class. No method assigns it, so it keeps its default of false and
     * descriptions are shown without HTML conversion.
     */
    private boolean showHtml;
    private LayoutInflater inflater;

    public PlaylistAdapter(Context context, Playlist playlist, CacheStore provider) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.stateProvider = provider;
        this.rowLayoutId = R.layout.podcast_list_row_podcast3030;
    }

    public final void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    public final void setStateProvider(CacheStore provider) {
        this.stateProvider = provider;
        notifyDataSetChanged();
    }

    public final int getCount() {
        return this.playlist != null ? this.playlist.size() : 0;
    }

    public final Object getItem(int position) {
        return this.playlist != null ? this.playlist.getItem(position) : null;
    }

    /**
     * The position doubles as the id, so ids shift whenever the playlist changes.
     */
    public final long getItemId(int position) {
        return (long) position;
    }

    /**
     * Ids are positions, which a new or reordered playlist gives to other items.
     */
    public final boolean hasStableIds() {
        return false;
    }

    public final int getViewTypeCount() {
        return 1;
    }

    public final int getItemViewType(int position) {
        return 0;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        RowHolder holder;
        // New rows are inflated without being attached to the parent, because the list view
        // attaches them itself.
        if (rowView == null) {
            rowView = inflater.inflate(rowLayoutId, parent, false);

            if (rowView != null) {
                holder = new RowHolder();
                holder.title = (TextView) rowView.findViewById(R.id.title);
                holder.description = (TextView) rowView.findViewById(R.id.description);
                holder.playMarker = (ImageView) rowView.findViewById(R.id.play_marker);
                holder.status = (TextView) rowView.findViewById(R.id.status);
                holder.date = (TextView) rowView.findViewById(R.id.date);
                rowView.setTag(holder);
            } else {
                // If no view is inflated, the holder stays null and the row is returned without
                // binding.
                holder = null;
            }
        } else {
            // Recycled rows carry the holder that was set when they were inflated.
            holder = (RowHolder) rowView.getTag();
        }

        if (this.playlist != null && holder != null) {
            AudioItem item = this.playlist.getItem(position);

            if (item != null) {
                if (holder.title != null) {
                    holder.title.setText(item.getTitle());
                }

                if (holder.description != null) {
                    String duration = "";
                    String itemDescription = "";

                    // A duration of zero or less leaves the duration part empty.
                    if (item.getDuration() > 0) {
                        duration = TimeFormatter.formatDuration(item.getDuration());
                    }

                    if (item.getDescription() != null) {
                        if (showHtml) {
                            itemDescription = Html.fromHtml(item.getDescription()).toString();
                        } else {
                            itemDescription = item.getDescription();
                        }
                    }

                    // Produces "duration - description", or just one part when the other is empty.
                    // For example, "12:30" and "Intro" give "12:30 - Intro". The capacity allows
                    // for the three separator characters.
                    StringBuilder sb = new StringBuilder(duration.length() + itemDescription.length() + 3);
                    sb.append(duration);

                    if (itemDescription.length() > 0) {
                        if (duration.length() > 0) {
                            sb.append(" - ");
                        }
                        sb.append(itemDescription);
                    }

                    holder.description.setText(sb);
                }

                if (holder.playMarker != null) {
                    // The marker image follows the playlist state: stopped shows the current-track
                    // marker, paused shows the paused marker, and any other state shows the
                    // playing marker. Rows that are not current hide the marker but keep its
                    // space.
                    if (this.playlist.isCurrent(position)) {
                        if (this.playlist.getState() == PlaybackState.Stopped) {
                            holder.playMarker.setImageResource(R.drawable.indicator_current_track);
                        } else if (this.playlist.getState() == PlaybackState.Paused) {
                            holder.playMarker.setImageResource(R.drawable.indicator_paused);
                        } else {
                            holder.playMarker.setImageResource(R.drawable.indicator_playing);
                        }

                        holder.playMarker.setVisibility(View.VISIBLE);
                    } else {
                        holder.playMarker.setVisibility(View.INVISIBLE);
                    }
                }

                if (holder.date != null) {
                    holder.date.setText(item.getDate());
                }

                // When DateParser can parse the date, the raw date set above is replaced by a
                // relative time span at minute resolution with abbreviated units. Otherwise the
                // raw date stays.
                if (item.getDate() != null && item.getDate().length() > 0) {
                    Date publishDate = DateParser.parse(item.getDate());
                    Date currentDate = new Date();

                    if (publishDate != null) {
                        holder.date.setText(DateUtils.getRelativeTimeSpanString(publishDate.getTime(), currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString());
                    } else {
                        holder.date.setText(item.getDate());
                    }
                }

                if (holder.status != null && this.stateProvider != null) {
                    CacheState state = this.stateProvider.getItem(item.getUri());

                    // A paused item shows where it was paused. With a known duration it also shows
                    // a percentage, and the offset is integer-divided by 1000 before
                    // formatProgress, so 90500 becomes 90.
                    if (state == CacheState.PAUSED) {
                        Context context = holder.status.getContext();
                        int offset = this.stateProvider.getInt(item.getUri());

                        if (offset > 0) {
                            int duration = item.getDuration();
                            if (duration > 0) {
                                holder.status.setText(context.getString(R.string.paused_at_with_percent, TimeFormatter.formatTime(offset), TimeFormatter.formatProgress(offset / 1000, duration)));
                            } else {
                                holder.status.setText(context.getString(R.string.paused_at, TimeFormatter.formatTime(offset)));
                            }
                        } else {
                            // A zero offset falls back to the state's own description.
                            holder.status.setText(state.describe(context));
                        }
                    } else if (state == CacheState.STOPPED) {
                        Context context = holder.status.getContext();
                        int offset = this.stateProvider.getInt(item.getUri());

                        if (offset > 0) {
                            int duration = item.getDuration();
                            if (duration > 0) {
                                holder.status.setText(context.getString(R.string.paused_at_with_percent, TimeFormatter.formatTime(offset), TimeFormatter.formatProgress(offset / 1000, duration)));
                            } else {
                                holder.status.setText(context.getString(R.string.paused_at, TimeFormatter.formatTime(offset)));
                            }
                        } else {
                            holder.status.setText("");
                        }
                    } else if (state == CacheState.READY || state == CacheState.ERROR || state == CacheState.CANCELLED) {
                        holder.status.setText("");
                    } else {
                        holder.status.setText(state.describe(holder.status.getContext()));
                    }
                } else if (holder.status != null) {
                    holder.status.setText("");
                }
            } else {
                // A null item at this position shows a placeholder title and an empty description.
                if (holder.title != null) {
                    holder.title.setText("Error: item " + position + " is null");
                }

                if (holder.description != null) {
                    holder.description.setText("");
                }
            }
        }
        return rowView;
    }
}
