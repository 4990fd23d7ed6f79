/*
 * Shows the artist names from the activity's songDataSource as cells in a three-column grid with a
 * search filter, and drives a mini player bar from the hosting Welcome activity's playback
 * service. onCreate reads the names and screen size, onCreateView builds one Row per artist and
 * wires the bar's buttons, and refreshLayout syncs song name, seek bar, times and play toggle with
 * the service. A Handler ticker (run) advances the seek bar one second at a time, and stopSeek
 * must come before any restart so only one tick chain is pending. The adapter keeps a list of
 * indexes into objects, which changeSongsList and emptyEditText rewrite to filter the grid without
 * touching the rows.
 */
package com.music.flip.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prividex.music.equalizer.R;
import com.prividex.music.equalizer.Row;
import com.prividex.music.equalizer.Song;
import com.prividex.music.equalizer.Welcome;
import com.music.flip.interfaces.SongChangeListener;
import com.music.flip.subfragments.ArtistSubFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ArtistFragment extends CustomFragment implements AbsListView.OnScrollListener,
		SongChangeListener {
	SharedPreferences.Editor editor;
	SharedPreferences sharedread;
	private GridView gridView;
	private GridViewAdapter gridAdapter;
	Welcome activity;
	Context context;
	/**
	 * Grid row (position / 3) of the cell bound last in getView; comparing the next cell's row to
	 * it sets mIsScrollingUp.
	 */
	private int mLastFirstVisibleItem;

	/**
	 * Flag indicating if the grid is currently flinging.
	 */
	private boolean mIsScrolling;
	/**
	 * True when getView binds a cell on an earlier row than the previous one; its negation goes to
	 * the bitmap cache as the direction flag.
	 */
	private boolean mIsScrollingUp;
	List<Song> songs;
	List<String> songsArtistName;
	String current_artist;
	/**
	 * One Row per artist: the text is the name and mBitmapUrl is the path of that artist's first
	 * song; the adapter filters by indexes into this list.
	 */
	List<Row> objects;
	int width;
	int pixels;
	int height;
	int current_song_index_number;
	/**
	 * A third of the screen width, used as each cell image's width.
	 */
	int columnWidth;
	RelativeLayout topRelative;

	ArtistSubFragment itemFragment;
	public SeekBar musicSeekBar;
	public TextView timeCompleted;
	public TextView timeFilled;
	public TextView playingSongName;
	/**
	 * Set by a touch on the seek bar so the next progress change counts as a user seek; cleared
	 * once that seek is made.
	 */
	public boolean seekTouch;
	ImageButton previousPlay, nextPlay;
	CustomImageView imageCoverPage;
	ToggleButton playPause;
	/**
	 * Progress counts seconds because the max is duration / 1000, so each run adds one and shows
	 * it as minutes and seconds: 75 gives 75000 ms, 1 minute and 75 - 60 = 15 seconds, "1 : 15".
	 * It reposts itself every 1000 ms until stopSeek removes it.
	 */
	Runnable run = new Runnable() {

		@Override
		public void run() {
			musicSeekBar.setProgress(musicSeekBar.getProgress() + 1);
			musicSeekBar.postInvalidate();
			String hms = String.format(
					"%d : %d",
					TimeUnit.MILLISECONDS.toMinutes((musicSeekBar
							.getProgress() * 1000)),
					TimeUnit.MILLISECONDS.toSeconds((musicSeekBar
							.getProgress() * 1000))
							- TimeUnit.MINUTES
									.toSeconds(TimeUnit.MILLISECONDS
											.toMinutes((musicSeekBar
													.getProgress() * 1000))));
			timeFilled.setText(hms);
			handler.postDelayed(run, 1000);

		}
	};
	Handler handler;
	public ArtistFragment() {
		// Handler() binds to the Looper of the thread that builds the fragment, and run and its
		// reposts execute there.
		handler = new Handler();
	}

	/**
	 * Identity list 0..n-1 of indexes into objects; the adapter copies it, and emptyEditText uses
	 * it to restore the unfiltered grid.
	 */
	List<Integer> viewPosition;

	/**
	 * Sets activity at once, and the ticker methods and refreshLayout use it. onCreate takes it
	 * from the hosting activity again, so a fragment the system re-creates through the
	 * no-argument constructor has it too.
	 */
	public ArtistFragment(Welcome activity) {
		this.activity = activity;
		handler = new Handler();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// context and activity both hold the hosting Welcome, and later code casts context to
		// Welcome to reach the playback service.
		context = this.getActivity();
		activity = (Welcome) getActivity();
		sharedread = getActivity().getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		editor = sharedread.edit();
		songsArtistName = new ArrayList<String>();
		Log.i("Media", "artistfragment where is null context " + context
				+ "  songdatasource "
				+ ((Welcome) getActivity()).songDataSource);
		// onCreateView makes one grid cell for each of these names.
		songsArtistName = ((Welcome) getActivity()).songDataSource
				.getNames("songalbumartist");
		width = ((Welcome) getActivity()).getWindowManager()
				.getDefaultDisplay().getWidth();
		height = ((Welcome) getActivity()).getWindowManager()
				.getDefaultDisplay().getHeight();
		columnWidth = width / 3;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float px = 14 * (metrics.density);
		Log.i("media", " fpixels " + px + " columnWidth " + columnWidth);
		// 14 dp in px, rounded to nearest: density 2.0 gives 28.5, which becomes 28. getView sets
		// it as the label size in px units.
		pixels = (int) (14 * metrics.density + 0.5f);
	}

	public GridViewAdapter getAdapter() {
		return gridAdapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.gridview_layout, container,
				false);
		gridView = (GridView) rootView.findViewById(R.id.gridview_for_songs);
		topRelative = (RelativeLayout) rootView.findViewById(R.id.top_relative);
		playPause = (ToggleButton) rootView.findViewById(R.id.playpause);
		playPause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggles by asking the player's current state, not the button's checked state.
				if (((Welcome) context).pservice.mp.isPlaying()) {
					((Welcome) context).pservice.OnPause();
				} else {
					((Welcome) context).pservice.onPlay();
				}

			}
		});

		objects = new ArrayList<Row>(songsArtistName.size());
		viewPosition = new ArrayList<Integer>();
		for (int x = 0; x < songsArtistName.size(); x++) {
			Row object = new Row();
			object.mText = songsArtistName.get(x);
			// The first song found for the artist is the cover source; the lookup must return at
			// least one song, or get(0) throws.
			Song song = ((Welcome) getActivity()).songDataSource
					.getNameItems("songalbumartist",
							songsArtistName.get(x)).get(0);
			object.mBitmapUrl = song.getSongpath();
			viewPosition.add(x);
			objects.add(object);
		}
		gridAdapter = new GridViewAdapter(context, objects, viewPosition);
		gridView.setAdapter(gridAdapter);
		gridView.setOnScrollListener(this);
		Log.i("tag", " size of " + songsArtistName.size());
		imageCoverPage = (CustomImageView) rootView
				.findViewById(R.id.imageview_for_cover_page);
		// The cover image is a square a quarter of the screen width on each side.
		RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(width / 4, width / 4);
		coverParams.addRule(RelativeLayout.CENTER_VERTICAL);
		coverParams.setMargins(10, 10, 0, 0);
		imageCoverPage.setLayoutParams(coverParams);
		musicSeekBar = (SeekBar) rootView
				.findViewById(R.id.playing_music_seek_bar);
		musicSeekBar.setProgress(0);
		timeFilled = (TextView) rootView
				.findViewById(R.id.playing_music_current_time);
		timeCompleted = (TextView) rootView
				.findViewById(R.id.playing_music_end_time);
		playingSongName = (TextView) rootView
				.findViewById(R.id.playing_song_name);
		imageCoverPage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Welcome) getActivity()).openFullScreenFragment();
			}
		});
		nextPlay = (ImageButton) rootView.findViewById(R.id.next);
		previousPlay = (ImageButton) rootView.findViewById(R.id.previos);
		nextPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Welcome) context).pservice.nextSong();

			}
		});
		previousPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Welcome) context).pservice.prevSong();

			}
		});
		ImageButton settingMain = (ImageButton) rootView
				.findViewById(R.id.setting_from_main);
		settingMain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Adds the activity's settings fragment on top of the grid container instead of
				// replacing it, with a back-stack entry so Back removes it.
				getFragmentManager()
						.beginTransaction()
						.add(R.id.layout_gridview,
								((Welcome) getActivity()).settingFragment,
								"setting_fragment_tag")
						.addToBackStack(null).commit();

			}
		});
		ImageButton nowPlaying = (ImageButton) rootView
				.findViewById(R.id.now_playing);
		nowPlaying.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Welcome) getActivity()).openFullScreenFragment();

			}
		});

		// Syncs the mini bar with the service's current state as soon as the views exist.
		refreshLayout(this);
		return rootView;
	}

	/**
	 * Keeps the artists whose name starts with edittext, ignoring case, so "ab" keeps "ABBA" and
	 * "Abel" but not "Cab". Names shorter than the text are skipped, which keeps subSequence in
	 * range, and the kept indexes stay in objects' order.
	 */
	@Override
	public void changeSongsList(CharSequence s, int start, int before,
			int count, String edittext) {
		gridAdapter.adapterViewPosition.clear();
		int editlength = edittext.length();
		for (int i = 0; i < objects.size(); i++) {
			if (editlength <= objects.get(i).mText.length()) {
				if (edittext.equalsIgnoreCase((String) objects.get(i).mText
						.subSequence(0, editlength))) {
					gridAdapter.adapterViewPosition.add(viewPosition.get(i));
				}
			}
			gridAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void emptyEditText() {
		// Puts every index back, undoing any filter.
		gridAdapter.adapterViewPosition.clear();
		for (int i = 0; i < objects.size(); i++) {
			gridAdapter.adapterViewPosition.add(viewPosition.get(i));
		}
		gridAdapter.notifyDataSetChanged();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (view.getId() == gridView.getId()) {
			// Only a fling counts as scrolling; touch scrolling and idle both clear the flag
			// passed to the bitmap cache.
			if (scrollState == SCROLL_STATE_FLING) {
				mIsScrolling = true;
			} else {
				mIsScrolling = false;
			}
			Log.i("fling", "scroll state down " + !mIsScrollingUp);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Binds Row cells through adapterViewPosition, which maps a shown position to an index in
	 * objects; getCount is that list's size, so filtering only rewrites that list.
	 */
	public class GridViewAdapter extends CustomArrayAdapter {
		private Context context;
		private List<Row> objects;
		List<Integer> adapterViewPosition;
		LinearLayout.LayoutParams linearParams;

		public GridViewAdapter(Context context, List<Row> objects,
				List<Integer> viewPosition) {
			super(context, R.layout.grid_view_item, objects);
			this.context = context;
			this.objects = objects;
			// The adapter keeps its own copy, so filtering never changes the fragment's
			// viewPosition.
			adapterViewPosition = new ArrayList<Integer>();
			for (int i = 0; i < viewPosition.size(); i++) {
				adapterViewPosition.add(viewPosition.get(i));
			}
			linearParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}

		@Override
		public void removeElement(int position) {
			// position is the shown one; the artist goes by its index in objects, and later
			// artists' indexes move down one with their rows.
			int index = adapterViewPosition.get(position);
			objects.remove(index);
			// The Integer argument selects remove(Object), which deletes the entry equal to index
			// rather than the one at position; both are the same entry because the indexes are
			// distinct.
			adapterViewPosition.remove(adapterViewPosition.get(position));
			for (int i = 0; i < adapterViewPosition.size(); i++) {
				if (adapterViewPosition.get(i) > index)
					adapterViewPosition.set(i, adapterViewPosition.get(i) - 1);
			}
		}

		@Override
		public int getCount() {
			return adapterViewPosition.size();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View row = convertView;
			ViewHolder holder = null;
			// Inflates only when no recycled row comes in; the ViewHolder kept in the tag saves
			// the findViewById calls on reuse.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) this.context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.grid_view_item, parent, false);
				holder = new ViewHolder(row);
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}
			// position is the shown one, while getItem takes the index in objects.
			final Row rowObject = getItem(adapterViewPosition
					.get(position));
			holder.mTextView.setText(rowObject.mText);
			holder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels);
			// column of the item in the three-column grid
			int margin = 0;
			// Uses the displayed position, also while filtered. Position 4 is the middle column
			// (4 % 3 != 0, 3 % 3 == 0), and position 5 is the right column.
			if (position != 0
					&& position % 3 != 0) {

				if (position - 1 != 0
						&& ((position - 1) % 3) != 0) {
					margin = 2;
				} else {
					margin = 1;
				}
			}

			// The left column gets no left margin and the right column no right margin, so inner
			// gaps are 2 px. Each cell gets its own params.
			linearParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			switch (margin) {
			case 0:
				linearParams.setMargins(0, 2, 2, 2);
				holder.linearForMargin.setLayoutParams(linearParams);
				break;
			case 1:
				linearParams.setMargins(2, 2, 2, 2);
				holder.linearForMargin.setLayoutParams(linearParams);
				break;
			case 2:
				linearParams.setMargins(2, 2, 0, 2);
				holder.linearForMargin.setLayoutParams(linearParams);
				break;
			}
			// This is the cell's grid row: a higher row than the last bound one means the grid
			// moves down, a lower one means up, and the same row keeps the previous direction.
			final int lfvi = position / 3;
			if (lfvi > mLastFirstVisibleItem) {
				mIsScrollingUp = false;
			} else if (lfvi < mLastFirstVisibleItem) {
				mIsScrollingUp = true;
			}
			Log.i("fling", "isscrollling " + lfvi + " " + position + " "
					+ mLastFirstVisibleItem + "  dir" + mIsScrollingUp);
			// Stores this row before the cache call below, which receives the fling flag and the
			// direction.
			mLastFirstVisibleItem = lfvi;

			((Welcome) getActivity()).mCache.loadBitmap(ArtistFragment.this,
					rowObject.mBitmapUrl, holder.mImageView, mIsScrolling,
					ArtistFragment.this.context, 2, !mIsScrollingUp, holder.parentView,
					position);

			holder.mImageView.setMaxWidth(columnWidth);
			holder.mImageView.setMinimumWidth(columnWidth);
			// A new listener is set on every bind, so a recycled row opens the artist it shows
			// now.
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i("media",
							"artist fragment selected item is "
									+ objects.get(position));
					current_artist = rowObject.mText;
					// Opens the chosen artist's sub-fragment in place of the grid container, with
					// a back-stack entry so Back returns here.
					itemFragment = new ArtistSubFragment(context,
							current_artist);
					((Welcome) context)
							.getFragmentManager()
							.beginTransaction()
							.setCustomAnimations(R.anim.zoom_out, 0)
							.replace(R.id.layout_gridview, itemFragment,
									"artist_item_sub_fragment")
							.addToBackStack(null).commit();

				}
			});
			row.setMinimumWidth(width);
			return row;
		}

		/**
		 * Holds one grid cell's view lookups, made once per inflated row.
		 */
		private class ViewHolder {
			private TextView mTextView;
			private ImageView mImageView;
			private LinearLayout parentView;
			private LinearLayout linearForMargin;

			private ViewHolder(View base) {
				this.mTextView = (TextView) base
						.findViewById(R.id.grid_item_label);
				this.mImageView = (ImageView) base
						.findViewById(R.id.grid_item_image);
				this.parentView = (LinearLayout) base
						.findViewById(R.id.gridparent_view);
				this.linearForMargin = (LinearLayout) base
						.findViewById(R.id.linear);
			}
		}
	}

	/**
	 * Stops the ticker first so a restart below never leaves two tick chains. With a service, the
	 * seek bar max and progress are set in seconds, the end time shows only once the player is
	 * prepared, and the ticker restarts only while playing. The listeners are set whether or not
	 * there is a service.
	 */
	private void refreshLayout(ArtistFragment fragment) {
		stopSeek();
		if (((Welcome) context).pservice != null) {

			playingSongName
					.setText(((Welcome) context).current_playing_song);
			fragment.musicSeekBar
					.setMax(((Welcome) context).pservice.mp.getDuration() / 1000);
			// A duration of 215000 ms gives max 215 and the end text "3 : 35".
			String hms = String.format(
					"%d : %d",
					TimeUnit.MILLISECONDS.toMinutes((((Welcome) context).pservice.mp
							.getDuration())),
					TimeUnit.MILLISECONDS.toSeconds((((Welcome) context).pservice.mp
							.getDuration()))
							- TimeUnit.MINUTES
									.toSeconds(TimeUnit.MILLISECONDS
											.toMinutes((((Welcome) context).pservice.mp
													.getDuration()))));
			fragment.musicSeekBar
					.setProgress(((Welcome) context).pservice.mp
							.getCurrentPosition() / 1000);
			if (activity.pservice != null && activity.pservice.isPrepared) {
				fragment.timeCompleted.setText(hms);
			}
			if (((Welcome) context).pservice.mp.isPlaying()) {
				playPause.setChecked(true);
				fragment.updateSeek();
			} else {
				playPause.setChecked(false);
			}

		}

		fragment.musicSeekBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d("seek", "seekbar clicked");
				fragment.seekTouch = true;
				// Returns false so the seek bar still handles the touch itself.
				return false;
			}
		});
		fragment.musicSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						try {
							// Seeks only after a user touch while playing, so the ticker's own
							// setProgress never seeks; progress 90 seeks to 90000 ms.
							if (fragment.seekTouch
									&& ((Welcome) context).pservice != null
									&& ((Welcome) context).pservice.mp
											.isPlaying()) {
								((Welcome) context).pservice.mp
										.seekTo(progress * 1000);
								fragment.seekTouch = false;

							}
						} catch (Exception e) {

						}

					}
				});
		try {
			imageCoverPage.setImageBitmap(((Welcome) getActivity()).cover);
		} catch (Exception e) {

		}
	}

	public void updateSeek() {
		// Starts a tick chain one second from now; call stopSeek first if one may already be
		// pending.
		handler.postDelayed(run, 1000);

	}

	public void stopSeek() {
		handler.removeCallbacks(run);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the ticker while the fragment is not shown; onResume restarts it through
		// refreshLayout.
		stopSeek();

	}

	@Override
	public void onResume() {
		super.onResume();
		// The stored theme is a color resource id, with theme_1 when none is saved.
		topRelative.setBackgroundColor(getResources()
				.getColor(
						((Welcome) getActivity()).sharedread.getInt(
								"current_theme", R.color.theme_1)));
		((Welcome) getActivity()).changeThemeOfMiniNext(nextPlay);
		((Welcome) getActivity()).changeThemeOfMiniPlayPause(playPause);
		((Welcome) getActivity()).changeThemeOfMiniPrev(previousPlay);
		((Welcome) getActivity()).changeThemeOfSeekBar(musicSeekBar);
		((Welcome) getActivity()).changeThemeOfTextView(playingSongName);
		((Welcome) getActivity()).changeThemeOfTextView(timeCompleted);
		((Welcome) getActivity()).changeThemeOfTextView(timeFilled);
		refreshLayout(this);
		// Also recolors the artist sub-fragment's bars if one has been opened.
		if (itemFragment != null) {
			((Welcome) getActivity())
					.changeThemeOfRelative(itemFragment.topRelative);
			((Welcome) getActivity())
					.changeThemeOfRelative(itemFragment.seperater);
		}

	}

	@Override
	public void onSongChange() {
		refreshLayout(this);

	}

	@Override
	public void pauseStateChanged(boolean onplay) {
		super.pauseStateChanged(onplay);
		if (playPause != null)
			if (onplay) {
				playPause.setChecked(true);
				// A ticker already pending is removed first, so one runs.
				stopSeek();
				updateSeek();
			} else {
				playPause.setChecked(false);
				handler.removeCallbacks(run);
			}
	}
}
