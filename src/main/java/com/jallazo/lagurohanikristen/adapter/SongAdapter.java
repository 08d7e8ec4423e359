/*
 * Feeds a RecyclerView one TextView row per song and searches the titles through its Filter. The
 * rows come from either the full list or, while a search is active, the list the filter last
 * published, and shown() makes that choice for every count and bind. A row is highlighted, and a
 * click is reported, by the song's index in the full list, so the selection stays fixed to a song
 * while the visible rows change. Publishing a search result and changing the selection both redraw
 * every row.
 */
package com.jallazo.lagurohanikristen.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.jallazo.lagurohanikristen.R;
import com.jallazo.lagurohanikristen.b.Song;

import java.util.ArrayList;

/**
 * Rows of the song list. Positions and the selection are indexes in the full list handed in, also
 * while a search shows only some of its songs.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> implements Filterable {

  /**
   * The int is the song's index in the full list, not its row position, so it can be used with the
   * full list directly.
   */
  public interface OnSongClickListener {
    void onSongClick(Song song, int position);
  }

  private final Context context;
  private final ArrayList<Song> songs;
  private final OnSongClickListener listener;
  /**
   * Null means no search is active, and shown() then falls back to the full list.
   */
  private ArrayList<Song> shownSongs;
  /**
   * Starts at 0, so the first song is highlighted before any selection is set.
   */
  private int selectedPosition;

  public SongAdapter(Context context, ArrayList<Song> songs, OnSongClickListener listener) {
    this.context = context;
    this.songs = songs;
    this.listener = listener;
  }

  private ArrayList<Song> shown() {
    return shownSongs != null ? shownSongs : songs;
  }

  @Override
  public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new SongViewHolder(LayoutInflater.from(context).inflate(R.layout.item_song, parent, false));
  }

  @Override
  public void onBindViewHolder(SongViewHolder holder, int position) {
    // Maps the row to the full list: for example, if a search shows only the song at full index 1,
    // then row 0 gets index 1. indexOf compares with Song.equals and returns the first match.
    final Song song = shown().get(position);
    final int index = songs.indexOf(song);
    holder.title.setText(song.getTitle());
    // Color 0 is fully transparent, which clears a highlight that a recycled holder kept from the
    // song it showed before.
    holder.title.setBackgroundColor(index == selectedPosition
        ? ContextCompat.getColor(context, R.color.selectedSong) : 0);
    // The listener is set again on every bind because holders are reused for other songs and it
    // captures this song and index.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onSongClick(song, index);
      }
    });
  }

  @Override
  public int getItemCount() {
    return shown().size();
  }

  public int getSelectedPosition() {
    return selectedPosition;
  }

  public void setSelectedPosition(int selectedPosition) {
    this.selectedPosition = selectedPosition;
    // Rows are found by full-list index, which differs from the row's position while searching.
    notifyDataSetChanged();
  }

  @Override
  public Filter getFilter() {
    // Android's Filter runs performFiltering on a worker thread and publishResults on the main
    // thread, so only publishResults changes shownSongs.
    return new Filter() {
      @Override
      protected FilterResults performFiltering(CharSequence query) {
        ArrayList<Song> found = new ArrayList<>();
        // A case-insensitive substring match, because the query and each title are both
        // lower-cased in the default locale.
        String text = query.toString().toLowerCase();
        for (Song song : songs) {
          if (song.getTitle().toLowerCase().contains(text)) {
            found.add(song);
          }
        }
        FilterResults results = new FilterResults();
        // An empty query matches every title, but null is published instead so the adapter returns
        // to the full list and ends the search.
        results.values = text.isEmpty() ? null : found;
        return results;
      }

      @Override
      @SuppressWarnings("unchecked")
      protected void publishResults(CharSequence query, FilterResults results) {
        shownSongs = (ArrayList<Song>) results.values;
        notifyDataSetChanged();
      }
    };
  }

  /**
   * The cast requires item_song's root view to be a TextView, since the whole row is the title.
   */
  static class SongViewHolder extends RecyclerView.ViewHolder {
    final TextView title;

    SongViewHolder(View itemView) {
      super(itemView);
      title = (TextView) itemView;
    }
  }
}
