/*
 * Feeds a ListView with one row per playlist item, filling in title and description and marking
 * the current row with a pause or play icon. setPlaylist swaps the data and triggers a redraw, and
 * a null playlist gives an empty list.
 */
package com.mivorio.dev304875.app305576;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows a playlist's tracks, one row each, with the playback state icon on the current track.
 */
final class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayout;
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    final void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.playlist != null ? this.playlist.size() : 0;
    }

    @Override
    public final AudioItem getItem(int position) {
        return this.playlist != null ? this.playlist.getItem(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        // The position serves as the id, so the same id refers to a different item after
        // setPlaylist.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so each call sets every field, including the icon's visibility, to
        // clear what the previous item left behind.
        View row = convertView != null ? convertView : this.inflater.inflate(this.rowLayout, parent, false);
        AudioItem item = getItem(position);
        ((TextView) row.findViewById(R.id.row_title)).setText(item != null ? item.getTitle() : "");
        ((TextView) row.findViewById(R.id.row_description)).setText(item != null ? item.getDescription() : "");
        ImageView state = (ImageView) row.findViewById(R.id.row_state);
        PlaybackState playbackState = this.playlist.getPlaybackState();
        // The icon shows only on the current row and only while the state is not Stopped: Paused
        // shows the pause icon, and any other state shows the play icon.
        if (this.playlist.isCurrentIndex(position) && playbackState != PlaybackState.Stopped) {
            state.setImageResource(playbackState == PlaybackState.Paused ? android.R.drawable.ic_media_pause
                    : android.R.drawable.ic_media_play);
            state.setVisibility(View.VISIBLE);
        } else {
            state.setVisibility(View.INVISIBLE);
        }
        return row;
    }
}
