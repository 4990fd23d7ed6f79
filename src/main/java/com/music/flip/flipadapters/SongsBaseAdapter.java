/*
 * Builds the all-songs grid for a flip view, with one row per song of the all-songs playlist,
 * titled by song name and keyed by path for cover loading through Welcome's cache. With no songs,
 * getCount still reports one item and getView shows a placeholder tile that only shows a toast
 * when tapped. Tapping a row's frame shows the single SongsFragment made in the constructor, and
 * tapping its picture asks the playback service to play that position of the all-songs playlist.
 */
package com.music.flip.flipadapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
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
import com.music.flip.fragments.SongsFragment;

import java.util.ArrayList;
import java.util.List;

public class SongsBaseAdapter extends BaseAdapter {

	// list of rows to display
	List<Row> objects;
	private LayoutInflater inflater;
	private Context context;
	private FlipViewController controller;

	public static final String SONG_FULL_FRAGMENT = "song_full_fragment";

	private Bitmap placeholderBitmap;
	private int viewControllerNumber;
	/**
	 * One instance is shared by every row, so isAdded can tell whether it is already on screen.
	 */
	public SongsFragment songFragment;

	private List<Song> allSongs;

	public SongsBaseAdapter(Context context, FlipViewController controller) {
		this.inflater = LayoutInflater.from(context);

		this.context = context;
		this.controller = controller;
		allSongs = ((Welcome) context).songDataSource.getSelectedSongs("playlist_all_songs");
		Log.i("size", "songpathlist in oncreate adapter " + allSongs.size());
		placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), android.R.drawable.dark_header);
		this.viewControllerNumber = viewControllerNumber;
		songFragment = new SongsFragment(context);

		objects = new ArrayList<Row>();

		// objects follows the order of allSongs, so the position a row passes to initiatePlaySong
		// is its index in this list.
		for (int x = 0; x < allSongs.size(); x++) {
			Row object = new Row();

			object.mText = allSongs.get(x).getSongname();
			object.mBitmapUrl = allSongs.get(x).getSongpath();

			object.mType = "Songs";

			objects.add(object);
		}
	}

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
		// Reports 1 for an empty library so there is a page for the placeholder tile; getItem must
		// not be called then, because objects is empty.
		return (objects.size() > 0 ? objects.size() : 1);
	}

	@Override
	public Row getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final ViewHolder holder;
		// objects is fixed after construction, so every call takes the same branch and the
		// placeholder path never meets a recycled row that has a holder.
		if (objects.size() > 0) {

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
			holder.typeView.setText("Songs");
			((Welcome) context).mCache.loadBitmapFlip(rowObject.mBitmapUrl, holder.photoView, this, position,
					controller, context);
			holder.relativeView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Added at once, so a second tap finds the shared fragment added.
					if (songFragment.isAdded()) {
						return;
					}
					((Welcome) context).fragment = songFragment;
					((Welcome) context).getFragmentManager().beginTransaction()
							.setCustomAnimations(R.anim.zoom_out, 0)
							.add(R.id.layout_gridview, songFragment, SONG_FULL_FRAGMENT).addToBackStack(null).commit();
					((Welcome) context).getFragmentManager().executePendingTransactions();
				}
			});
			holder.photoView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i("size ", "check null is " + context + " position of adapter is " + position);
					((Welcome) context).pservice.initiatePlaySong(position, "playlist_all_songs");
				}
			});

		} else {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.complex1, parent, false);
			TextView type = (TextView) row.findViewById(R.id.type);
			type.setText("All Songs");

			// The placeholder has no holder, so the whole row gets the click listener.
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(context, "Songs Not Available", Toast.LENGTH_LONG).show();
				}
			});

		}
		return row;
	}
}
