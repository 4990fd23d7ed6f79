/*
 * Binds the device track list to checkable rows for SongSelection and records which row positions
 * are checked. getView reuses or inflates a row, and bindView fills title and artist, hides the
 * duration, and sets the check box from selectedItems. The check box listener adds or removes its
 * position in selectedItems, which SongSelection reads when saving.
 */
package com.music.flip.fragments;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.prividex.music.equalizer.R;
import com.prividex.music.equalizer.Song;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * This adapter takes care of binding data from a list of songs, to rows in
 * the ListView.
 */
class SongsAdapter2 extends BaseAdapter {
	/**
	 * The Activity Context we're running in, for convenience.
	 */
	Context _context;
	/**
	 * The songs shown in the list.
	 */
	List<Song> _songsList;

	List<Song> songFileToAdd;
	/**
	 * Positions of the checked rows.
	 */
	List<Integer> selectedItems;

	/**
	 * Keeps the caller's list reference; selectedItems starts empty.
	 */
	public SongsAdapter2(Context context, List<Song> list_song_item) {
		_context = context;
		_songsList = list_song_item;
		selectedItems = new ArrayList<Integer>();
	}

	@Override
	public int getCount() {
		return _songsList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Recycled rows are rebound fully, including check state, so a reused row does not keep
		// the previous position's tick.
		if (v == null) {
			v = newView(parent);
		}
		bindView(position, v);
		return v;
	}

	/**
	 * Creates a new blank View to hold a list item.
	 * 
	 * @param parent
	 *            The parent ViewGroup of the newly constructed View.
	 * @return The newly constructed View.
	 */
	private View newView(ViewGroup parent) {

		// Casts the context to SongSelection, so the adapter only works inside that activity.
		return ((SongSelection) _context).getLayoutInflater().inflate(
				R.layout.song_list_item, parent, false);
	}

	private void bindView(final int position, final View row) {

		TextView title = (TextView) row.findViewById(R.id.title);
		title.setText(_songsList.get(position).getSongname());

		TextView artist_title = (TextView) row.findViewById(R.id.artist_title);
		final TextView song_duration = (TextView) row
				.findViewById(R.id.song_time_length);
		artist_title.setText(_songsList.get(position).getArtist_album());
		String.format("%d : %d",
				TimeUnit.MILLISECONDS.toMinutes(_songsList.get(
						position).getDuration()),
				TimeUnit.MILLISECONDS.toSeconds(_songsList.get(
						position).getDuration())
						- TimeUnit.MINUTES
								.toSeconds(TimeUnit.MILLISECONDS
										.toMinutes(_songsList
												.get(position)
												.getDuration())));
		song_duration.setVisibility(View.INVISIBLE);
		final ImageView view = (ImageView) row
				.findViewById(R.id.song_playing_show1);
		Log.i("Media", "songsfragmet visible");
		final CheckBox check = (CheckBox) row.findViewById(R.id.check);
		check.setVisibility(View.VISIBLE);
		songFileToAdd = new ArrayList<Song>();
		// State comes from selectedItems rather than the widget, since the CheckBox may belong to
		// a recycled row.
		check.setChecked(getChecked(position));

		// A new listener is set on every bind so it captures this row's current position.
		check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (check.isChecked()) {

					selectedItems.add(position);
				} else {

					for (int i = 0; i < selectedItems.size(); i++) {
						// Integer == int unboxes the Integer, so this compares values, not
						// references.
						if (selectedItems.get(i) == position) {
							selectedItems.remove(i);
						}
					}
				}
			}
		});
	}

	/**
	 * Linear scan: with selectedItems [2, 5] and position 5, the second entry matches and true is
	 * returned.
	 */
	private boolean getChecked(int position) {
		for (int i = 0; i < selectedItems.size(); i++) {
			Log.i("tag",
					"position " + position + " selected items "
							+ selectedItems.get(i));
			if (selectedItems.get(i).equals(position)) {
				return true;
			}
		}
		return false;
	}

}
