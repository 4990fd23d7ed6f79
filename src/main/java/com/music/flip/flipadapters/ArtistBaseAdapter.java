/*
 * Turns a list of artist names into flip pages, one per artist, each titled with the name,
 * labelled "Artist" and given artwork from that artist's first song. The constructor builds all
 * Row objects up front, querying the Welcome activity's songDataSource by the "songalbumartist"
 * field, so the context must be a Welcome. Each bound page has two tap actions: its body adds an
 * ArtistFragment on top of the grid, and its picture replaces the playback service's song list
 * with that artist's songs and plays the first one.
 */
package com.music.flip.flipadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.music.flip.fragments.ArtistFragment;

import java.util.ArrayList;
import java.util.List;

public class ArtistBaseAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private FlipViewController controller;
	private List<String> artistNames;
	List<Row> objects;

	public static final String ARTIST_FULL_FRAGMENT = "artist_full_fragment";

	/**
	 * Rows are built in the same order as artistNames, so a page position indexes both lists, and
	 * the photo tap relies on this.
	 */
	public ArtistBaseAdapter(final Context context,
			final FlipViewController controller, List<String> artistNames) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.controller = controller;
		this.artistNames = artistNames;
		objects = new ArrayList<>();
		// The first song of each artist supplies the artwork for its page
		for (int x = 0; x < artistNames.size(); x++) {
			Row object = new Row();
			object.mText = artistNames.get(x);
			Song song = ((Welcome) context).songDataSource.getNameItems(
					"songalbumartist",
					artistNames.get(x)).get(0);
			object.mBitmapUrl = song.getSongpath();
			object.mType = "Artist";
			objects.add(object);
			
		}
	}

	// With no artists a single "not available" page is shown
	@Override
	public int getCount() {
		return ((objects.size() > 0) ? objects.size() : 1);
	}

	@Override
	public Row getItem(int index) {
		return objects.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Returns 0 for every index, so the ids do not tell pages apart.
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		// The recycled view is only reused when there are real artists; otherwise a new
		// placeholder page is inflated on each call.
		if (objects.size() > 0) {
			ViewHolder holder;
			// The holder is created once per inflated page and kept in its tag, so later binds
			// reuse the looked-up child views.
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.complex1, parent, false);
				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			Row object = getItem(position);
			holder.titleView.setText(object.mText);
			holder.typeView.setText("Artist");
			((Welcome) context).mCache.loadBitmapFlip(object.mBitmapUrl, holder.photoView,
					this, position, controller, context);

			// Fresh listeners are attached on each bind, because a recycled page may now stand for
			// a different position.
			holder.relativeView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The fragment is recorded as the activity's current fragment, then added over
					// R.id.layout_gridview with the zoom_out animation and the
					// ARTIST_FULL_FRAGMENT tag, and placed on the back stack so Back removes it.
					ArtistFragment artistFragment = new ArtistFragment(
							(Welcome) context);
					((Welcome) context).fragment = artistFragment;
					((Welcome) context).getFragmentManager().beginTransaction()
							.setCustomAnimations(R.anim.zoom_out, 0)
							.add(R.id.layout_gridview, artistFragment, ARTIST_FULL_FRAGMENT)
							.addToBackStack(null).commit();

				}

			});
			

			holder.photoView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The artist's songs are queried again at tap time; the old service list is
					// emptied, the new one is assigned, and playOnly starts at its first song.
					List<Song> playlist = ((Welcome) context).songDataSource
							.getNameItems("songalbumartist",
									artistNames.get(position));

					((Welcome) context).pservice.songsPathList.clear();
					((Welcome) context).pservice.songsPathList = playlist;
					((Welcome) context).pservice.playOnly(playlist.get(0));	
				}
			});
			
		} else {
			// Unlike the album and folder adapters, this placeholder leaves the type label as the
			// layout defines it, and the whole page shows a toast when tapped.
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.complex1, parent, false);
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(context, "Songs Not Available", Toast.LENGTH_LONG).show();
				}
			});
		}

		return view;

	}

	private static class ViewHolder {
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

}
