/*
 * Shows the albums as a three-column grid under a mini player bar, built from the album names that
 * the host activity's song data source returns. Each album becomes a Row whose image path is that
 * of its first song. The adapter keeps a list of indexes into that Row list: filtering by a typed
 * prefix rewrites the list, and removing an album shifts it. Tapping a cell replaces the grid with
 * a sub-fragment for that album. On resume and on each song change, the bar reads duration,
 * position and play state from the activity's playback service, and a handler then moves the seek
 * bar and elapsed time forward once a second until paused.
 */
package com.music.flip.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prividex.music.equalizer.R;
import com.prividex.music.equalizer.Row;
import com.prividex.music.equalizer.Song;
import com.prividex.music.equalizer.Welcome;
import com.music.flip.interfaces.SongChangeListener;
import com.music.flip.subfragments.AlbumSubFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AlbumFragment extends CustomFragment implements AbsListView.OnScrollListener, SongChangeListener
{

	private GridView gridView;
	CustomImageView imageCoverPage;

	ToggleButton playPause;
	ImageButton nextPlay, previousPlay;
	RelativeLayout topRelative;
	public SeekBar musicSeekBar;
	public TextView timeCompleted, timeFilled;
	public TextView playingSongName;
	SharedPreferences.Editor editor;
	SharedPreferences sharedread;

	/**
	 * One Row per album, in the order of songsAlbumName; viewPosition holds the identity indexes
	 * 0..n-1, which restore the adapter after a filter is cleared.
	 */
	List<Row> objects;
	List<String> songsAlbumName;
	List<Integer> viewPosition;
	View row;
	Welcome activity;
	String current_album;
	int current_song_index_number;
	private GridViewAdapter gridAdapter;

	/**
	 * Set by any touch on the seek bar; the next progress change that happens while playing seeks
	 * the player and clears it.
	 */
	public boolean seekTouch;
	/**
	 * 14 dp in pixels, rounded to nearest: density 2.0 gives 28 + 0.5 = 28.5, cast to 28.
	 */
	int pixels;
	int width, height;
	/**
	 * Carries the once-a-second seek tick posted by updateSeek.
	 */
	Handler handler;

	AlbumSubFragment itemFragment;
	Context context;

	/**
	 * activity stays null here until onCreate fills it from the hosting activity.
	 */
	public AlbumFragment()
	{
		super();
		this.handler = new Handler();
	}

	/**
	 * Sets activity at once. onCreate takes it from the hosting activity again, so a fragment
	 * the system re-creates through the no-argument constructor has it too.
	 */
	public AlbumFragment(Welcome activity)
	{
		super();
		this.activity = activity;
		this.handler = new Handler();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = getActivity();
		activity = (Welcome) getActivity();
		sharedread = getActivity().getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		editor = sharedread.edit();
		songsAlbumName = new ArrayList<String>();
		// The empty list made above is replaced by the data source's list.
		songsAlbumName = ((Welcome) getActivity()).songDataSource
				.getNames("songalbumname");

		// Screen width in pixels sizes the cover (width / 4) and each grid image (width / 3).
		width = ((Welcome) getActivity()).getWindowManager().getDefaultDisplay().getWidth();
		height = ((Welcome) getActivity()).getWindowManager().getDefaultDisplay().getHeight();

		float fpixels = getResources().getDisplayMetrics().density * 14;
		Log.i("media", " fpixels " + fpixels);
		pixels = (int) (getResources().getDisplayMetrics().density * 14.0f + 0.5f);
	}

	public GridViewAdapter getAdapter()
	{
		return gridAdapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.gridview_layout, container,
				false);
		gridView = (GridView) view.findViewById(R.id.gridview_for_songs);
		imageCoverPage = (CustomImageView) view
				.findViewById(R.id.imageview_for_cover_page);
		playPause = (ToggleButton) view.findViewById(R.id.playpause);
		topRelative = (RelativeLayout) view.findViewById(R.id.top_relative);

		objects = new ArrayList<Row>();
		viewPosition = new ArrayList<Integer>();
		// get(0) needs at least one song for every name that getNames returned; that song's path
		// becomes the album image path.
		for (int x = 0; x < songsAlbumName.size(); x++)
		{
			Row object = new Row();
			object.mText = songsAlbumName.get(x);
			Song song = ((Welcome) getActivity()).songDataSource.getNameItems(
					"songalbumname", songsAlbumName.get(x)).get(0);
			object.mBitmapUrl = song.getSongpath();
			objects.add(object);
			viewPosition.add(x);
		}
		// The adapter copies viewPosition into its own list, so filtering never changes the
		// fragment's copy; objects itself is shared by reference.
		gridAdapter = new GridViewAdapter(context, objects,
				viewPosition);
		gridView.setAdapter(gridAdapter);
		gridView.setOnScrollListener(this);
		Log.i("tag", " size of " + songsAlbumName.size());

		// Square cover a quarter of the screen wide: a width of 1080 gives 270 by 270.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width / 4, width / 4);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.setMargins(10, 10, 0, 0);
		imageCoverPage.setLayoutParams(params);

		musicSeekBar = (SeekBar) view.findViewById(R.id.playing_music_seek_bar);

		musicSeekBar.setProgress(0);
		musicSeekBar.invalidate();

		timeFilled = (TextView) view.findViewById(R.id.playing_music_current_time);
		timeCompleted = (TextView) view.findViewById(R.id.playing_music_end_time);
		playingSongName = (TextView) view.findViewById(R.id.playing_song_name);

		imageCoverPage.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				((Welcome) getActivity()).openFullScreenFragment();
			}
		});

		playPause.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Toggles on the player's real state, not on the button's checked state.
				if ((((Welcome) context).pservice.mp.isPlaying()))
				{
					((Welcome) context).pservice.OnPause();
				} else
				{
					((Welcome) context).pservice.onPlay();
				}
			}
		});

		nextPlay = (ImageButton) view.findViewById(R.id.next);
		previousPlay = (ImageButton) view.findViewById(R.id.previos);

		nextPlay.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				((Welcome) context).pservice.nextSong();
			}
		});
		previousPlay.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				((Welcome) context).pservice.prevSong();
			}
		});

		ImageButton settingMain = (ImageButton) view
				.findViewById(R.id.setting_from_main);
		settingMain.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// add, not replace, so the grid stays underneath; the back stack entry lets Back
				// remove the settings fragment.
				getFragmentManager()
						.beginTransaction()
						.add(R.id.layout_gridview,
								((Welcome) getActivity()).settingFragment,
								"setting_fragment_tag").addToBackStack(null)
						.commit();
			}
		});

		ImageButton nowPlaying = (ImageButton) view.findViewById(R.id.now_playing);
		nowPlaying.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				((Welcome) getActivity()).openFullScreenFragment();
			}
		});

		return view;
	}

	@Override
	public void changeSongsList(CharSequence s, int start, int before,
			int count, String edittext)
	{
		// Case-insensitive prefix match on the typed text only; the other arguments are ignored.
		// Empty text matches every album. Typing "ab" keeps "Abbey", since subSequence(0, 2) is
		// "Ab".
		gridAdapter.adapterViewPosition.clear();
		int editlength = edittext.length();
		for (int i = 0; i < objects.size(); i++)
		{
			// Names shorter than the typed text are skipped, which keeps subSequence within range.
			if (editlength <= objects.get(i).mText.length())
			{
				if (edittext.equalsIgnoreCase((String) objects.get(i).mText
						.subSequence(0, editlength)))
					gridAdapter.adapterViewPosition.add(viewPosition.get(i));
			}
			gridAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void emptyEditText()
	{
		// Shows every album index again, in original order.
		gridAdapter.adapterViewPosition.clear();
		for (int i = 0; i < objects.size(); i++)
			gridAdapter.adapterViewPosition.add(viewPosition.get(i));
		gridAdapter.notifyDataSetChanged();

	}

	/**
	 * True only during a fling; a touch scroll or idle sets it false. getView passes it to the
	 * bitmap cache.
	 */
	private boolean mIsScrolling;
	private boolean mIsScrollingUp;

	/**
	 * Holds the row number (position / 3) of the last cell bound in getView, not a value from
	 * onScroll.
	 */
	private int mLastFirstVisibleItem;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{

		if (view.getId() == gridView.getId())
		{
			if (scrollState == SCROLL_STATE_FLING)
				mIsScrolling = true;
			else
				mIsScrolling = false;
		}
	}

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem,
			int visibleItems, int totalItems)
	{

	}

	/**
	 * Stops any running tick first; it restarts only when the player is playing, so a paused
	 * player leaves the bar still.
	 */
	private void refreshLayout(final AlbumFragment fragment)
	{
		stopSeek();
		if (((Welcome) context).pservice != null)
		{

			playingSongName.setText(((Welcome) context).current_playing_song);
			// Seek bar units are whole seconds: a duration of 215000 ms gives max 215.
			fragment.musicSeekBar.setMax(((Welcome) context).pservice.mp.getDuration() / 1000);
			// 215000 ms gives 3 minutes and 215 - 180 = 35 seconds, so "3 : 35"; seconds are not
			// zero-padded, so 185000 ms shows "3 : 5".
			String time = String
					.format("%d : %d",
							TimeUnit.MILLISECONDS.toMinutes(((Welcome) context).pservice.mp.getDuration()),
							TimeUnit.MILLISECONDS.toSeconds(((Welcome) context).pservice.mp.getDuration())
									- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
											.toMinutes(((Welcome) context).pservice.mp.getDuration())));
			fragment.musicSeekBar.setProgress(((Welcome) context).pservice.mp.getCurrentPosition() / 1000);


			// The end time is written only once the service reports the player prepared.
			if (activity.pservice != null && activity.pservice.isPrepared)
				fragment.timeCompleted.setText(time);
			if (((Welcome) context).pservice.mp.isPlaying())
			{
				playPause.setChecked(true);
				fragment.updateSeek();
			} else
				playPause.setChecked(false);
		}
		// Returning false lets the seek bar still handle the touch; only the flag is set here.
		fragment.musicSeekBar.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				Log.d("seek", "seekbar clicked");
				fragment.seekTouch = true;

				return false;
			}
		});

		fragment.musicSeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
				{

					@Override
					public void onStopTrackingTouch(SeekBar seekBar)
					{

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar)
					{

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser)
					{
						try
						{
							// Seeks only while playing, converting seconds back to ms (40 to
							// 40000). When paused the flag stays set; any exception here is
							// dropped.
							if (fragment.seekTouch)
								if (((Welcome) context).pservice != null)
								{
									if ((((Welcome) context).pservice.mp
											.isPlaying()))
									{
										((Welcome) context).pservice.mp.seekTo(progress * 1000);
										fragment.seekTouch = false;
									}
								}
						} catch (Exception e)
						{
						}

					}
				});

		// Cover bitmap comes from the activity; a failure leaves the previous image.
		try {
        imageCoverPage.setImageBitmap(((Welcome) getActivity()).cover);
		}catch(Exception e)
		{}
	}


	/**
	 * Adds one second to the bar on each tick instead of reading the player, so it drifts until
	 * refreshLayout resyncs it. Progress 75 is shown as "1 : 15". It reposts itself every 1000 ms
	 * until removed.
	 */
	Runnable run = new Runnable()
	{
		public void run()
		{
			musicSeekBar.setProgress(musicSeekBar.getProgress() + 1);
			musicSeekBar.postInvalidate();
			String time = String
					.format("%d : %d",
							TimeUnit.MILLISECONDS.toMinutes(musicSeekBar.getProgress() * 1000),
							TimeUnit.MILLISECONDS.toSeconds(musicSeekBar.getProgress() * 1000)
									- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(musicSeekBar.getProgress() * 1000)));
			timeFilled.setText(time);
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * First tick comes a second later; each call starts its own chain.
	 */
	public void updateSeek()
	{
		handler.postDelayed(run, 1000);
	}

	/**
	 * Removes every pending post of run, which ends the chain.
	 */
	public void stopSeek()
	{
		handler.removeCallbacks(run);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// onResume restarts the tick through refreshLayout.
		stopSeek();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.i("onre", "onresume of album fragment");
		// The preference stores a colour resource id, defaulting to theme_1.
		topRelative.setBackgroundColor(getResources().getColor(
				((Welcome) getActivity()).sharedread.getInt("current_theme",
						R.color.theme_1)));
		((Welcome) getActivity()).changeThemeOfMiniNext(nextPlay);
		((Welcome) getActivity()).changeThemeOfMiniPlayPause(playPause);
		((Welcome) getActivity()).changeThemeOfMiniPrev(previousPlay);
		((Welcome) getActivity()).changeThemeOfSeekBar(musicSeekBar);
		((Welcome) getActivity()).changeThemeOfTextView(playingSongName);
		((Welcome) getActivity()).changeThemeOfTextView(timeCompleted);
		((Welcome) getActivity()).changeThemeOfTextView(timeFilled);
		refreshLayout(this);
		musicSeekBar.postInvalidate();
		// itemFragment is set only after an album cell was tapped.
		if (itemFragment != null)
		{
			((Welcome) getActivity())
					.changeThemeOfRelative(itemFragment.topRelative);
			((Welcome) getActivity())
					.changeThemeOfRelative(itemFragment.seperater);
		}
	}

	/**
	 * Shows only the entries of adapterViewPosition; each entry is an index into objects, and that
	 * index is what goes to getItem.
	 */
	public class GridViewAdapter extends CustomArrayAdapter
	{
		LinearLayout.LayoutParams linearParams;
		List<Integer> adapterViewPosition;
		List<Row> objects;
		private Context context;
		int currentitem;

		GridViewAdapter(Context context, List<Row> objects,
				List<Integer> viewPosition)
		{
			super(context, R.layout.grid_view_item, objects);
			this.context = context;
			this.objects = objects;
			adapterViewPosition = new ArrayList<Integer>();
			for (int i = 0; i < viewPosition.size(); i++)
				adapterViewPosition.add(viewPosition.get(i));
			linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}

		/**
		 * Leaves redrawing to the caller; it does not call notifyDataSetChanged.
		 */
		@Override
		public void removeElement(int position)
		{
			// position is the shown one; the album goes by its index in objects.
			int index = adapterViewPosition.get(position);
			objects.remove(index);
			// get() returns an Integer, so this calls remove(Object) and removes the entry holding
			// that index. Later albums moved down one in objects, and so do their indexes.
			adapterViewPosition.remove(adapterViewPosition.get(position));
			// Example: indexes [0, 2, 3], removing position 1 removes album 2 and the entry 2,
			// giving [0, 3]; 3 is above 2, so the result is [0, 2].
			for (int i = 0; i < adapterViewPosition.size(); i++)
				if (adapterViewPosition.get(i) > index)
					adapterViewPosition.set(i, adapterViewPosition.get(i) - 1);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			View row = convertView;
			ViewHolder holder = null;

			// Row of the cell in the grid: position 7 lies in row 2. Comparing with the previous
			// bound row guesses the direction, and an equal row keeps the last direction.
			final int firstIndex = position / 3;

			if (firstIndex > mLastFirstVisibleItem)
			{
				mIsScrollingUp = false;

			} else if (firstIndex < mLastFirstVisibleItem)
			{
				mIsScrollingUp = true;
			}

			Log.i("fling", "isscrollling " + firstIndex + " " + position + " "
					+ mLastFirstVisibleItem + "  dir" + mIsScrollingUp);
			mLastFirstVisibleItem = firstIndex;

			// Only a new row is inflated; a recycled one reuses the ViewHolder in its tag.
			if (row == null)
			{

				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.grid_view_item, parent, false);
				holder = new ViewHolder(row);
				row.setTag(holder);
			} else
			{
				holder = (ViewHolder) row.getTag();
			}

			// The shown position is mapped to the album index before the lookup.
			Row rowObject = getItem(adapterViewPosition.get(position));

			// column of the item in the three-column grid
			int gridPosition = 0;

			// Uses the shown position, also while filtered. For example, position 7 gives
			// 7 % 3 = 1 and 6 % 3 == 0, so column 1.
			if (position == 0
					|| position % 3 == 0)
			{
				gridPosition = 0;
			} else if ((position - 1) == 0
					|| (position - 1) % 3 == 0)
			{
				gridPosition = 1;
			} else
			{
				gridPosition = 2;
			}

			// Outer columns get no margin on their screen edge, so neighbouring cells are 4 px
			// apart while the outer cells sit flush. Each cell gets its own params.
			linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			switch (gridPosition)
			{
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

			default:
				break;
			}
			holder.mTextView.setText(rowObject.mText);
			// Size in pixels, using the rounded 14 dp value from onCreate.
			holder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels);
			// A third of the screen width per image: 1080 gives 360.
			holder.mImageView.setMaxWidth(width / 3);
			holder.mImageView.setMinimumWidth(width / 3);
			// Passes the fling state and the reverse of the scroll-up guess, so loading can depend
			// on motion.
			activity.mCache.loadBitmap(AlbumFragment.this, rowObject.mBitmapUrl,
					holder.mImageView, mIsScrolling, AlbumFragment.this.context, 3,
					!(mIsScrollingUp), holder.parentView,position);
			// Set again on each bind, so a recycled row drops its old listener; the album index is
			// read when the click happens.
			row.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					current_album = objects.get(adapterViewPosition.get(position)).mText;

					// replace removes the grid view; the back stack entry brings it back.
					itemFragment = new AlbumSubFragment(context,
							current_album);
					((Welcome) context)
							.getFragmentManager()
							.beginTransaction()
							.setCustomAnimations(R.anim.zoom_out, 0)
							.replace( R.id.layout_gridview, itemFragment,
									"album_item_sub_fragment")
							.addToBackStack(null).commit();

				}
			});

			return row;
		}

		@Override
		public int getCount()
		{
			// The count follows the filtered list, so the grid shrinks as matches drop.
			return adapterViewPosition.size();
		}
	}

	/**
	 * Holds the lookups done once per inflated row, so that bound rows skip findViewById.
	 */
	private static class ViewHolder
	{
		private TextView mTextView;
		private ImageView mImageView;
		private LinearLayout parentView,linearForMargin;

		private ViewHolder(View base)
		{
			mTextView = (TextView) base.findViewById(R.id.grid_item_label);
			mImageView = (ImageView) base.findViewById(R.id.grid_item_image);
			parentView = (LinearLayout) base.findViewById(R.id.gridparent_view);
			linearForMargin = (LinearLayout) base.findViewById(R.id.linear);
		}
	}

	@Override
	public void onSongChange()
	{
		// Rereads duration, position, title and play state for the new song.
		refreshLayout(this);
	}

	@Override
	public void pauseStateChanged(boolean check)
	{
		super.pauseStateChanged(check);
		if (playPause != null)
		{
			// check true means playing: the button shows checked and the tick resumes.
			if (check)
			{
				playPause.setChecked(true);
				// A tick already pending is removed first, so one chain runs.
				stopSeek();
				updateSeek();
			} else
			{
				playPause.setChecked(false);
				// Same effect as stopSeek: the bar freezes at its current second.
				handler.removeCallbacks(run);
			}
		}

	}
}
