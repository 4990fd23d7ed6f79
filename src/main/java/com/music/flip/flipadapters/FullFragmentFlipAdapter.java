/*
 * Supplies the two pages of the full-screen player's flip view: page 0 shows the current song's
 * cover with a favourite toggle, and page 1 lists the songs the playback service holds. The views
 * built for page 0 are kept in fields so that setCoverPage, setImageBitmap, setToggleChecked and
 * changeFavTheme can change them later, so page 0 must be built before those are called. The
 * Context is always cast to Welcome to reach its song store, playback service, cover bitmap and
 * preferences. Three Runnables on one Handler swap visualiser renderers in a loop.
 */
package com.music.flip.flipadapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.aphidmobile.flip.FlipViewController;
import com.aphidmobile.utils.UI;
import com.prividex.music.equalizer.R;
import com.prividex.music.equalizer.Song;
import com.prividex.music.equalizer.Welcome;
import com.music.flip.fragments.FullScreenFragment;
import com.music.flip.visualiser.BarGraphRenderer;
import com.music.flip.visualiser.CircleBarRenderer;
import com.music.flip.visualiser.LineRenderer;
import com.music.flip.visualiser.VisualizerView;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class FullFragmentFlipAdapter extends BaseAdapter {

	LayoutInflater inflater;
	public Context context;
	ImageView photoView;
	private Bitmap placeholderBitmap;

	FlipViewController controller;
	/**
	 * Song whose favourite flag the page 0 toggle writes; the constructor seeds it from the first
	 * song of the all-songs playlist and leaves it null when there is none.
	 */
	public Song currentSong;
	public ToggleButton favourite;
	/**
	 * Built on page 1 only when the service list is non-empty; while it is null, notifyPlayingList
	 * does nothing.
	 */
	public CurrentSongAdapter currentSongAdapter;

	public FullFragmentFlipAdapter() {

	}

	/**
	 * Needs a Welcome context, since every lookup casts to it. currentSong has no initial value,
	 * so the branch always runs: it finds the first all-songs entry and then loads the stored song
	 * by that entry's path.
	 */
	public FullFragmentFlipAdapter(Context context, FlipViewController controller) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.controller = controller;
		// Made on the constructing thread, so the renderer Runnables posted to it run on that
		// thread's looper.
		handler = new Handler();

		if (currentSong == null) {
			Log.i("flip ", "null is songdatasource " + (((Welcome) context).songDataSource) + "  ");
			Song firstSong = ((Welcome) context).songDataSource.getOnlyFirstItem(
					"playlistname", "playlist_all_songs");
			Log.i("flip ", " next null is firstSong " + firstSong + "  ");

			if (firstSong != null) {
				currentSong = ((Welcome) context).songDataSource.getCurrentSong(firstSong.getSongpath());
			}
		}

		placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), android.R.drawable.dark_header);
	}

	@Override
	public int getCount() {
		// Fixed at two pages; getView returns null for any position other than 0 and 1.
		return 2;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * favourite is null until page 0 has been built; the page is then refreshed so the new state
	 * shows.
	 */
	public void setToggleChecked(boolean checked, FlipViewController flipView) {
		Log.i("flip", "fullFragmentflipadapter inside method checked state " + checked);
		favourite.setChecked(checked);
		flipView.refreshPage(0);
	}

	public void changeFavTheme(FlipViewController flipView) {
		// The theme is stored as a colour resource id under current_theme and defaults to theme_1;
		// an id that matches none of the four cases leaves the background as it is, but the page
		// is still refreshed.
		int curTheme = ((Welcome) context).sharedread.getInt("current_theme", R.color.theme_1);
		switch (curTheme) {
		case R.color.theme_1:
			favourite.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.fav_d_theme1));
			break;
		case R.color.theme_2:
			favourite.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.fav_d_theme2));
			break;
		case R.color.theme_3:
			favourite.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.fav_d_theme3));
			break;
		case R.color.theme_4:
			favourite.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.fav_d_theme4));
			break;

		default:
			break;
		}

		flipView.refreshPage(0);
	}

	public void setCoverPage(Bitmap coverPage, FlipViewController flipView) {

		// A null bitmap falls back to the default_cover drawable.
		if (coverPage != null) {
			photoView.setImageBitmap(coverPage);
		} else {
			photoView.setImageDrawable(context.getResources().getDrawable(R.drawable.default_cover));
		}

		flipView.refreshPage(0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		switch (position) {
		case 0:
			// Each call inflates a fresh layout and ignores convertView, so photoView and
			// favourite always point at the page 0 built last.
			v = inflater.inflate(R.layout.set_imageview, null);
			photoView = (ImageView) UI.findViewById(v, R.id.current_cover_page);
			favourite = (ToggleButton) UI.findViewById(v, R.id.set_favourit);

			favourite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Log.i("flip", "fullfragmentAdapter togglestatechangeListener " + isChecked);
				}
			});
			favourite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The toggle has already flipped when onClick runs, so isChecked is the new
					// state. It is saved as 1 or 0 for the id found by the song's path, and also
					// set on currentSong.
					try {

						if (favourite.isChecked()) {
							((Welcome) context).songDataSource.setFavouriteSong(
									((Welcome) context).songDataSource.getId(currentSong.getSongpath()), 1);
							currentSong.setFavourite(1);
							Toast.makeText(context, "Favourite Song", Toast.LENGTH_LONG).show();

						} else {
							((Welcome) context).songDataSource.setFavouriteSong(
									((Welcome) context).songDataSource.getId(currentSong.getSongpath()), 0);
							currentSong.setFavourite(0);
						}
					} catch (Exception e) {
						// Nothing was saved, so the toggle goes back to the saved state.
						favourite.setChecked(!favourite.isChecked());
					}
				}
			});
			break;
		case 1:
			v = inflater.inflate(R.layout.songs_in_listview, null);
			ListView listview = (ListView) UI.findViewById(v, R.id.list_for_songs);
			// Without a bound service the list gets no adapter and no click handling.
			if (((Welcome) context).pservice != null) {
				List<Song> songsPlaying = ((Welcome) context).pservice.songsPathList;
				Log.i("flip", "size of songsplaying " + songsPlaying.size());
				// An empty service list keeps whatever currentSongAdapter already held, which may
				// be null.
				if (songsPlaying.size() > 0) {
					currentSongAdapter = new CurrentSongAdapter(songsPlaying);
				}
				listview.setAdapter(currentSongAdapter);
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The row position goes straight to the service, so rows must stay in the
						// order of songsPathList.
						Log.i("onplay", "onclick ");

						((Welcome) context).pservice.playSong(position);
					}
				});

			}

			break;

		default:
			break;
		}
		return v;
	}

	/**
	 * Uses Welcome's cover, or default_cover when it is null, then notifies this adapter's
	 * observers so the pages are redrawn.
	 */
	public void setImageBitmap() {
		if (((Welcome) context).cover != null) {

			photoView.setImageBitmap(((Welcome) context).cover);

		} else {
			photoView.setImageDrawable(context.getResources().getDrawable(R.drawable.default_cover));
		}

		this.notifyDataSetChanged();
	}

	/**
	 * Points the inner adapter at the service's current list object and redraws it.
	 */
	public void notifyPlayingList() {
		if (currentSongAdapter != null) {
			currentSongAdapter.songsPlaying = ((Welcome) context).pservice.songsPathList;
			currentSongAdapter.notifyDataSetChanged();
		}

	}

	// Renderer cycle: cleared, then lines, then bars, switching every 10 seconds
	Runnable runForcircular = new Runnable() {

		@Override
		public void run() {
			// A failing clearRenderers is swallowed so that the next step is still scheduled.
			try {
				fullScreenFragment.visualizer.clearRenderers();

			} catch (Exception e) {
			}

			// Each Runnable posts the next one, so once any of them is posted the loop keeps going
			// until its callbacks are removed from handler.
			handler.postDelayed(runForLines, 10000);
		}
	};
	Runnable runForLines = new Runnable() {

		@Override
		public void run() {
			try {
				fullScreenFragment.visualizer.clearRenderers();

			} catch (Exception e) {
			}

			addLineRenderer();
			handler.postDelayed(runForBars, 10000);

		}
	};
	Runnable runForBars = new Runnable() {

		@Override
		public void run() {
			try {
				fullScreenFragment.visualizer.clearRenderers();

			} catch (Exception e) {
			}

			addBarGraphRenderers();
			handler.postDelayed(runForcircular, 10000);
		}
	};
	/**
	 * Its visualizer is the target of the renderer loop, addLineRenderer and addBarGraphRenderers.
	 */
	FullScreenFragment fullScreenFragment;
	Handler handler;

	/**
	 * Links the visualizer to the service's player and the flip view, then adds the circular bar
	 * renderer; pservice must be bound first.
	 */
	public void callVisualizer(VisualizerView visualizer, FlipViewController flipView) {
		Log.i("take", "visualizer callVisualizer " + visualizer);

		visualizer.link(((Welcome) context).pservice.mp, flipView);

		addCircleBarRenderer(visualizer);
	}

	/**
	 * Simple oscilloscope like line rendered on the visualiser
	 */
	public void addLineRenderer() {
		Paint linePaint = new Paint();
		linePaint.setStrokeWidth(1f);
		linePaint.setAntiAlias(true);
		linePaint.setColor(Color.argb(88, 0, 128, 255));

		Paint lineFlashPaint = new Paint();
		lineFlashPaint.setStrokeWidth(5f);
		lineFlashPaint.setAntiAlias(true);
		lineFlashPaint.setColor(Color.argb(188, 255, 255, 255));
		LineRenderer lineRenderer = new LineRenderer(linePaint, lineFlashPaint, true);
		fullScreenFragment.visualizer.addRenderer(lineRenderer);

	}

	public void addCircleBarRenderer(VisualizerView visualizer) {
		Log.i("take", "addCircleBarRenderer called");
		Paint paint = new Paint();
		paint.setStrokeWidth(8f);
		paint.setAntiAlias(true);
		// LIGHTEN keeps, for each pixel, the brighter of the drawn colour and what is already on
		// the canvas.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
		paint.setColor(Color.argb(255, 222, 92, 143));
		CircleBarRenderer circleBarRenderer = new CircleBarRenderer(paint, 32, true);

		visualizer.addRenderer(circleBarRenderer);
	}

	/**
	 * Adds a bottom and a top bar graph renderer to the visualiser
	 */
	public void addBarGraphRenderers() {
		Paint paint = new Paint();
		paint.setStrokeWidth(50f);
		paint.setAntiAlias(true);
		paint.setColor(Color.argb(200, 56, 138, 252));
		BarGraphRenderer barGraphRendererBottom = new BarGraphRenderer(16, paint, false);
		fullScreenFragment.visualizer.addRenderer(barGraphRendererBottom);
		Paint paint2 = new Paint();
		paint2.setStrokeWidth(12f);
		paint2.setAntiAlias(true);
		paint2.setColor(Color.argb(200, 181, 111, 233));
		BarGraphRenderer barGraphRendererTop = new BarGraphRenderer(4, paint2, true);
		fullScreenFragment.visualizer.addRenderer(barGraphRendererTop);
	}

	/**
	 * Lists the playing songs with name, artist or album, and duration; the list it reads can be
	 * swapped by notifyPlayingList.
	 */
	class CurrentSongAdapter extends BaseAdapter {

		List<Song> songsPlaying;

		public CurrentSongAdapter(List<Song> songsPlaying) {
			this.songsPlaying = songsPlaying;
		}

		@Override
		public int getCount() {
			return songsPlaying.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused and only has its texts replaced.
			if (convertView == null) {
				// inflate the song row layout
				convertView = inflater.inflate(R.layout.song_list_item, null);
			}

			TextView song_name = (TextView) convertView.findViewById(R.id.title);
			TextView song_artist = (TextView) convertView.findViewById(R.id.artist_title);
			TextView length = (TextView) convertView.findViewById(R.id.song_time_length);
			song_name.setText(songsPlaying.get(position).getSongname());
			song_artist.setText(songsPlaying.get(position).getArtist_album());
			// Shows whole minutes and the seconds left over, so 185000 ms gives 3 minutes and 185
			// - 180 = 5 seconds, printed as "3 : 5" because %d does not pad.
			String time_length = String.format(
					"%d : %d",
					TimeUnit.MILLISECONDS.toMinutes(songsPlaying.get(position).getDuration()),
					TimeUnit.MILLISECONDS.toSeconds(songsPlaying.get(position).getDuration())
							- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(songsPlaying.get(position)
									.getDuration())));
			length.setText(time_length);

			return convertView;
		}

	}
}
