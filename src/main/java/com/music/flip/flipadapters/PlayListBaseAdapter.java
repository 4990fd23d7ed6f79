/*
 * Builds the playlist grid for a flip view: three fixed entries (recently played, mostly played,
 * favourites), then the playlist name of every given song that is not in the all-songs playlist.
 * The constructor picks one song path per entry as the key for its cover, and getView passes that
 * key to Welcome's cache. Tapping a row's frame opens a new PlaylistFragment. Tapping its picture
 * loads that entry's songs into the playback service's list and starts the first one.
 */
package com.music.flip.flipadapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aphidmobile.flip.FlipViewController;
import com.prividex.music.equalizer.R;
import com.prividex.music.equalizer.Row;
import com.prividex.music.equalizer.Song;
import com.prividex.music.equalizer.Welcome;
import com.music.flip.fragments.PlaylistFragment;

import java.util.ArrayList;
import java.util.List;

public class PlayListBaseAdapter extends BaseAdapter {

	// list of rows to display
	List<Row> objects;
	private LayoutInflater inflater;
	private Context context;
	private FlipViewController controller;

	public static final String PLAYLIST_FULL_FRAGMENT = "playlist_full_fragment";

	private Bitmap placeholderBitmap;
	List<Song> recentlyPlayed;

	public PlayListBaseAdapter(Context context, FlipViewController controller, List<Song> playlistsongs) {
		this.inflater = LayoutInflater.from(context);

		this.context = context;
		this.controller = controller;

		playlistNames = new ArrayList<String>();

		playlistNames.add("Recently Played");
		playlistNames.add("Mostly Played");
		playlistNames.add("Favourit Songs");
		// Names are added in list order with no de-duplication, so two songs with the same
		// playlist name make two rows.
		for (int i = 0; i < playlistsongs.size(); i++) {
			if (!playlistsongs.get(i).getPlaylistname().equals("playlist_all_songs")) {
				playlistNames.add(playlistsongs.get(i).getPlaylistname());
			}
		}

		objects = new ArrayList<Row>();

		// objects keeps the order of playlistNames, which the picture click relies on when it
		// looks names up by position.
		for (int x = 0; x < playlistNames.size(); x++) {
			Row object = new Row();

			object.mText = playlistNames.get(x);
			// When a fixed list is empty, this initial value stays and becomes the cover key.
			String songPath = "jhhjbhb";
			if (x < 3) {

				switch (x) {
				case 0:
					List<Song> songs = ((Welcome) context).songDataSource.getRecentlyPlayed();
					// Only the first song of each fixed list supplies its cover.
					if (songs.size() != 0) {
						songPath = songs.get(0).getSongpath();
					}

					break;
				case 1:
					List<Song> songs1 = ((Welcome) context).songDataSource.getMostlyPlayedSong();
					if (songs1.size() != 0) {
						songPath = songs1.get(0).getSongpath();
					}

					break;
				case 2:
					List<Song> songs2 = ((Welcome) context).songDataSource.getFavouriteSongs();
					if (songs2.size() != 0) {
						songPath = songs2.get(0).getSongpath();
					}
					break;

				default:
					break;
				}

			} else {

				// A user playlist takes the cover of its first stored song.
				songPath = ((Welcome) context).songDataSource
						.getNameItems("playlistname", playlistNames.get(x)).get(0).getSongpath();
			}

			object.mBitmapUrl = songPath;

			object.mType = "PlayList";

			objects.add(object);
		}
	}

	/**
	 * Holds a row's child views in the row's tag, so a recycled row skips the lookups.
	 */
	static private class ViewHolder {
		private TextView titleView;
		private ImageView photoView;
		private TextView typeView;
		private RelativeLayout relativeView;

		private ViewHolder(View base) {
			titleView = (TextView) base.findViewById(R.id.title);
			photoView = (ImageView) base.findViewById(R.id.photo);
			typeView = (TextView) base.findViewById(R.id.type);
			relativeView = (RelativeLayout) base.findViewById(R.id.addfragmentview);
		}
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public Row getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	PlaylistFragment playlistFragment;

	private List<String> playlistNames;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final ViewHolder holder;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.complex1, parent, false);
			holder = new ViewHolder(row);
			row.setTag(holder);
		} else {

			holder = (ViewHolder) row.getTag();
		}
		final Row rowObject = getItem(position);
		holder.titleView.setText(rowObject.mText);
		holder.typeView.setText("PlayList");
		((Welcome) context).mCache.loadBitmapFlip(rowObject.mBitmapUrl, holder.photoView, this, position, controller,
				context);

		holder.relativeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap makes a new PlaylistFragment, records it on Welcome as the current
				// fragment, and adds it over layout_gridview with a back-stack entry.
				playlistFragment = new PlaylistFragment(((Welcome) context));
				((Welcome) context).fragment = playlistFragment;
				((Welcome) context).getFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.zoom_out, 0)
						.add(R.id.layout_gridview, playlistFragment, PLAYLIST_FULL_FRAGMENT).addToBackStack(null)
						.commit();
			}
		});
		holder.photoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<Song> songs = new ArrayList<Song>();
				// Positions 0 to 2 map to the fixed lists in constructor order; higher positions
				// load the songs of the playlist named at that position.
				if (position < 3) {
					switch (position) {
					case 0:
						songs = ((Welcome) context).songDataSource.getRecentlyPlayed();

						break;
					case 1:
						songs = ((Welcome) context).songDataSource.getMostlyPlayedSong();
						// no mostly played songs: the favourites are used instead
						if (songs.size() == 0) {
							songs = ((Welcome) context).songDataSource.getFavouriteSongs();
						}

						break;
					case 2:
						songs = ((Welcome) context).songDataSource.getFavouriteSongs();
						break;

					default:
						break;
					}

				} else {

					songs = ((Welcome) context).songDataSource.getNameItems("playlistname",
							playlistNames.get(position));
				}

				// An empty selection only shows a toast and leaves the playing list as it is.
				if (songs.size() < 1) {
					Toast.makeText(context, "current List empty", Toast.LENGTH_LONG).show();
				} else {
					((Welcome) context).pservice.songsPathList.clear();

					// The service list is cleared and refilled in place rather than replaced, so
					// anything holding that list object sees the new songs.
					for (int i = 0; i < songs.size(); i++) {
						((Welcome) context).pservice.songsPathList.add(songs.get(i));

					}
					((Welcome) context).pservice.playOnly(songs.get(0));
				}

			}
		});

		return row;
	}
}
