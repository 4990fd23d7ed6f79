/*
 * Shows each music folder as a cell in a three-column grid, under a small player bar for the
 * current song. onCreate loads the folder names and screen sizes, and onCreateView then builds one
 * Row per folder, using the path of that folder's first song as the image source. The adapter
 * lists shown folders through adapterViewPosition, a list of indexes into objects, so
 * changeSongsList and emptyEditText filter by rewriting only that list. refreshLayout copies the
 * playback state from the activity's pservice into the bar. The Runnable run, reposted on handler
 * every second, moves the seek bar and the elapsed time while a song plays.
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
import com.music.flip.subfragments.FolderSubFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

//Fragment to show the Folder wise songs.
public class FolderWiseFragment extends CustomFragment implements AbsListView.OnScrollListener, SongChangeListener{
	private GridView gridView;
	private GridViewAdapter gridAdapter;
	List<Row> objects;
	List<String> songsFolderName;
	List<Song> songs;
	Welcome activity;
	public FolderSubFragment itemFragment;
	String current_folder;
	int current_song_index_number;
	public SeekBar musicSeekBar;
	ImageButton nextPlay;
	ImageButton previousPlay;
	RelativeLayout topRelative;
	public TextView playingSongName;
	ToggleButton playPause;
	CustomImageView imageCoverPage;
	public TextView timeFilled;
	public TextView timeCompleted;
	int width, height;
	int pixels;
	SharedPreferences.Editor editor;
	SharedPreferences sharedread;
	List<Integer> viewPosition;
	// Handler for seekbar updation in frament
	Handler handler;
	/**
	 * Set by the seek bar's touch listener and cleared after one seek, so that only a touch, and
	 * not the once-a-second advance from run, makes onProgressChanged seek the player.
	 */
	public boolean seekTouch;
	//tracks scroll state
	private boolean mIsScrolling;
	//tracks scroll direction for lazy loading
	private boolean mIsScrollingUp;
	private int mLastFirstVisibleItem;

	/**
	 * Sets activity at once. onCreate takes it from the hosting activity again, so a fragment
	 * the system re-creates through the no-argument constructor has it too.
	 */
	public FolderWiseFragment(Welcome activity){
		this.activity = activity;
		// Simple Handler to post a Runnable with a delay
		this.handler = new Handler();
	}

	public FolderWiseFragment(){
		this.handler = new Handler();
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		activity = (Welcome) getActivity();
		sharedread = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
		editor = sharedread.edit();
		songsFolderName = new ArrayList<String>();
		songsFolderName = ((Welcome) getActivity()).songDataSource.getNames("songfoldername");
		width = ((Welcome) getActivity()).getWindowManager().getDefaultDisplay().getWidth();
		height = ((Welcome) getActivity()).getWindowManager().getDefaultDisplay().getHeight();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		final float fpixels = metrics.density * 14;
		Log.i("media", " fpixels "+fpixels);
		// Converts 14 dp to whole pixels, rounded to the nearest; at density 1.5, 21.5 becomes 21.
		// getView uses it as the label text size.
		pixels = (int) (metrics.density*14 + 0.5f);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View rootView = inflater.inflate(R.layout.gridview_layout, container, false);
		gridView = (GridView) rootView.findViewById(R.id.gridview_for_songs);
		topRelative = (RelativeLayout) rootView.findViewById(R.id.top_relative);
		playPause = (ToggleButton) rootView.findViewById(R.id.playpause);
		playPause.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0){
				if (activity.pservice.mp.isPlaying()){
					activity.pservice.OnPause();
				}else{
					activity.pservice.onPlay();
				}

			}
		});

		// objects and viewPosition start with one entry per folder in the same order, so
		// viewPosition begins as 0, 1, 2 and so on, holding the index of every folder.
		objects = new ArrayList<Row>(songsFolderName.size());
		viewPosition = new ArrayList<Integer>();
		for (int x = 0; x < songsFolderName.size(); x++){
			Row object = new Row();
			object.mText = songsFolderName.get(x);
			// Takes the first song of the folder; its path becomes the cell's image source.
			Song song = ((Welcome) getActivity()).songDataSource.getNameItems("songfoldername", songsFolderName.get(x)).get(0);
			object.mBitmapUrl = song.getSongpath();
			objects.add(object);
			viewPosition.add(x);
		}
		gridAdapter = new GridViewAdapter(getActivity(), objects,viewPosition);
		gridView.setAdapter(gridAdapter);
		gridView.setOnScrollListener(this);
		Log.i("tag", " size of " + songsFolderName.size());
		imageCoverPage = (CustomImageView) rootView.findViewById(R.id.imageview_for_cover_page);
		// The cover image is a square one quarter of the screen width, centred vertically.
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(width / 4, width / 4);
		para.addRule(RelativeLayout.CENTER_VERTICAL);
		para.setMargins(10, 10, 0, 0);
		imageCoverPage.setLayoutParams(para);
		musicSeekBar = (SeekBar) rootView.findViewById(R.id.playing_music_seek_bar);
		musicSeekBar.setProgress(0);
		timeFilled = (TextView) rootView.findViewById(R.id.playing_music_current_time);
		timeCompleted = (TextView) rootView.findViewById(R.id.playing_music_end_time);
		playingSongName = (TextView) rootView.findViewById(R.id.playing_song_name);

		imageCoverPage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				((Welcome) getActivity()).openFullScreenFragment();
			}
		});
		nextPlay = (ImageButton) rootView.findViewById(R.id.next);
		previousPlay = (ImageButton) rootView.findViewById(R.id.previos);
		nextPlay.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				activity.pservice.nextSong();
			}
		});
		previousPlay.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				activity.pservice.prevSong();
			}
		});
		ImageButton settingMain = (ImageButton) rootView.findViewById(R.id.setting_from_main);
		settingMain.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				// Adds the activity's settings fragment over the grid container and puts it on the
				// back stack, so Back removes it.
				getFragmentManager().beginTransaction().add(R.id.layout_gridview, (((Welcome) getActivity()).settingFragment), "setting_fragment_tag").addToBackStack(null).commit();
			}
		});
		ImageButton nowPlaying = (ImageButton) rootView.findViewById(R.id.now_playing);
		nowPlaying.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				((Welcome) getActivity()).openFullScreenFragment();
			}
		});
		// Needs the views found above, as it writes the song name, times and seek position into
		// them.
		refreshLayout(this);
		return rootView;
	}

	@Override
	// keeps only the folders whose name starts with the typed text
	public void changeSongsList(CharSequence s, int start, int before, int count, String edittext){
		gridAdapter.adapterViewPosition.clear();
		int editlength = edittext.length();
		for (int i = 0; i < objects.size(); i++){
			if (editlength <= objects.get(i).mText.length()){
				if (edittext.equalsIgnoreCase(objects.get(i).mText.subSequence(0, editlength) + "")){
					gridAdapter.adapterViewPosition.add(viewPosition.get(i));
					gridAdapter.notifyDataSetChanged();
				}

			}
			gridAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void emptyEditText(){
		// Shows every folder again by refilling the shown list with all indexes in order.
		gridAdapter.adapterViewPosition.clear();
		for (int i = 0; i < objects.size(); i++){
			gridAdapter.adapterViewPosition.add(viewPosition.get(i));
		}
		gridAdapter.notifyDataSetChanged();
	}

	/**
	 * getItem is called with an index from adapterViewPosition, not the shown position, so a
	 * filtered grid still reaches the right Row in objects.
	 */
	class GridViewAdapter extends CustomArrayAdapter{
		private Context context;
		LinearLayout.LayoutParams linearParams;
		List<Row> objects;
		List<Integer> adapterViewPosition;

		public GridViewAdapter(Context context, List<Row> objects,List<Integer> positionView) {
			super(context, R.layout.grid_view_item, objects);
			this.context = context;
			this.objects = objects;
			// Copies the indexes into its own list, so filtering changes it and leaves the
			// fragment's viewPosition as the full list.
			adapterViewPosition = new ArrayList<Integer>();
			for(int i = 0; i<positionView.size();i++){
				adapterViewPosition.add(positionView.get(i));
			}
			linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		
		@Override
		public void removeElement(int position){
			// position is the shown one; the folder goes by its index in objects, and later
			// folders' indexes move down one with their rows.
			int index = adapterViewPosition.get(position);
			objects.remove(index);
			adapterViewPosition.remove(adapterViewPosition.get(position));
			for (int i = 0; i < adapterViewPosition.size(); i++){
				if (adapterViewPosition.get(i) > index)
					adapterViewPosition.set(i, adapterViewPosition.get(i) - 1);
			}
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent){
			View row = convertView;
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag, so the child views are
			// looked up only once per row view.
			if (row == null){
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.grid_view_item, parent, false);
				holder = new ViewHolder(row);
				row.setTag(holder);
			}else{
				holder = (ViewHolder) row.getTag();
			}
			final Row rowObject = this.getItem(adapterViewPosition.get(position));
			int margin = 0;

			// The margin follows the folder's shown position, read as a column of a three-wide
			// grid: 0, 3, 6 are left, 1, 4, 7 middle, 2, 5, 8 right. The left column gets no left
			// margin and the right column no right margin.
			if ((position == 0) || (position % 3 == 0)){
				margin = 0;
			}else if (((position - 1) == 0) || ((position - 1) % 3 == 0)){
				margin = 1;
			}else{
				margin = 2;
			}
			// Each cell gets its own params.
			linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			switch (margin){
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
			holder.mImageView.setMaxWidth(width / 3);
			holder.mImageView.setMinimumWidth(width / 3);
			holder.mTextView.setText(rowObject.mText);
			holder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels);
			// Row of the grid this cell sits in; comparing it with the row of the cell built
			// before tells whether cells are being made further down or back up the list.
			int firstIndex = position/3;
			if (firstIndex > mLastFirstVisibleItem)
			{
				mIsScrollingUp = false;
			}
			else if (firstIndex < mLastFirstVisibleItem)
			{
				mIsScrollingUp = true;
			}
			// Example: building position 10 after position 13 gives row 3 against 4, so
			// mIsScrollingUp turns true.
			Log.i("fling", "isscrollling "+ firstIndex+" "+ position +" "+mLastFirstVisibleItem+"  dir"+mIsScrollingUp);
			mLastFirstVisibleItem = firstIndex;
			((Welcome) getActivity()).mCache.loadBitmap(FolderWiseFragment.this, rowObject.mBitmapUrl, holder.mImageView, mIsScrolling ,activity, 4,!mIsScrollingUp,holder.parentView,position);
			row.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0){
					current_folder = rowObject.mText;
					// The subfragment is kept in itemFragment so onResume can theme its bar later.
					itemFragment = new FolderSubFragment(context, current_folder);
					((Welcome) getActivity()).getFragmentManager().beginTransaction()
							.setCustomAnimations(R.anim.zoom_out, 0)
							.replace(R.id.layout_gridview, (itemFragment), "fragment_item_sub_fragment")
							.addToBackStack(null).commit();
				}
			});
			return row;
		}
		@Override
		public int getCount() {
		    // The grid shows only the indexes left after filtering, not every Row in objects.
		    return adapterViewPosition.size();
		}
		
		@Override
		public long getItemId(int position){
			return 0;
		}
	}

	/**
	 * Holds the child views of one grid cell, found once when the cell's view is inflated.
	 */
	private static class ViewHolder{
		private ImageView mImageView;
		private TextView mTextView;
		private LinearLayout parentView;
		private LinearLayout linearForMargin;

		private ViewHolder(View base){
			this.mTextView = (TextView) base.findViewById(R.id.grid_item_label);
			this.mImageView = (ImageView) base.findViewById(R.id.grid_item_image);
			this.parentView = (LinearLayout) base.findViewById(R.id.gridparent_view);
			this.linearForMargin = (LinearLayout) base.findViewById(R.id.linear);
		}
	}

	public GridViewAdapter getAdapter(){
		return gridAdapter;
	}
	/**
	 * Adds one to the progress every second; refreshLayout sets the bar's maximum in seconds, so
	 * one step is one second. Progress 75 becomes 75000 ms, 1 minute and 75 - 60 = 15 seconds,
	 * shown as "1 : 15"; seconds have no leading zero, so 65 shows "1 : 5". It posts itself again
	 * and keeps running until stopSeek removes it.
	 */
	Runnable run = new Runnable(){
		@Override
		public void run(){
			Log.i("null", "null in runnable folderwise conext " + getActivity() + " musiseekbar " + musicSeekBar);
			musicSeekBar.setProgress(musicSeekBar.getProgress() + 1);
			musicSeekBar.postInvalidate();
			String time = String.format(
					"%d : %d",
					TimeUnit.MILLISECONDS.toMinutes(musicSeekBar.getProgress() * 1000),
					TimeUnit.MILLISECONDS.toSeconds(musicSeekBar.getProgress() * 1000)
							- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(musicSeekBar.getProgress() * 1000)));
			timeFilled.setText(time);
			handler.postDelayed(run, 1000);
		}
	};
	public void updateSeek(){
		// Only posts the first run; the Runnable keeps the chain going from there.
		handler.postDelayed(run, 1000);
	}
	public void stopSeek(){
		handler.removeCallbacks(run);
	}
	@Override
	public void onPause(){
		super.onPause();
		// Stops the seek updates while the fragment is not shown.
		stopSeek();
	}
	@Override
	public void onResume(){
		super.onResume();
		// The stored theme is a color resource id, defaulting to theme_1, which is turned into a
		// color here.
		topRelative.setBackgroundColor(getResources().getColor(((Welcome) getActivity()).sharedread.getInt("current_theme", R.color.theme_1)));
		((Welcome) getActivity()).changeThemeOfMiniNext(nextPlay);
		((Welcome) getActivity()).changeThemeOfMiniPlayPause(playPause);
		((Welcome) getActivity()).changeThemeOfMiniPrev(previousPlay);
		((Welcome) getActivity()).changeThemeOfSeekBar(musicSeekBar);
		((Welcome) getActivity()).changeThemeOfTextView(playingSongName);
		((Welcome) getActivity()).changeThemeOfTextView(timeCompleted);
		((Welcome) getActivity()).changeThemeOfTextView(timeFilled);
		// Reloads the song name, times and play state, which may have changed while the fragment
		// was paused.
		refreshLayout(this);
		// itemFragment stays null until a folder is opened, and then the opened folder's bar gets
		// the theme too.
		if (itemFragment!=null){
			((Welcome) getActivity()).changeThemeOfRelative(itemFragment.topRelative);
			((Welcome) getActivity()).changeThemeOfRelative(itemFragment.seperater);
		}

	}

	private void refreshLayout(final FolderWiseFragment fragment){
		// Removes any pending run first, so that updateSeek below never leaves two chains running
		// at once.
		stopSeek();
		if (activity.pservice!=null){
			playingSongName.setText(activity.current_playing_song);
			String time = String.format(
					"%d : %d",
					TimeUnit.MILLISECONDS.toMinutes(activity.pservice.mp.getDuration()),
					TimeUnit.MILLISECONDS.toSeconds(activity.pservice.mp.getDuration())
							- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(activity.pservice.mp.getDuration())));
			// Max and progress are in whole seconds, matching one step per second in run; a
			// duration of 185000 ms gives a maximum of 185.
			fragment.musicSeekBar.setMax(activity.pservice.mp.getDuration()/1000);
			fragment.musicSeekBar.setProgress(activity.pservice.mp.getCurrentPosition()/1000);
			if(activity.pservice!=null && activity.pservice.isPrepared)
				fragment.timeCompleted.setText(time);
			if (activity.pservice.mp.isPlaying()){
				playPause.setChecked(true);
				fragment.updateSeek();
			}else{
				playPause.setChecked(false);
			}
		}
		fragment.musicSeekBar.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event){
				Log.d("seek", "seekbar clicked");
				fragment.seekTouch = true;
				// Returning false leaves the touch to the SeekBar itself, so dragging still moves
				// the thumb.
				return false;
			}
		});
		// SeekBar on Change Listner
		fragment.musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onStopTrackingTouch(SeekBar seekBar){
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar){
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
				try{
					// Seeks only for a touch while playing, turning seconds back into
					// milliseconds; any exception from the player here is dropped.
					if (fragment.seekTouch && activity.pservice!=null && activity.pservice.mp.isPlaying()){
						activity.pservice.mp.seekTo(progress * 1000);
						fragment.seekTouch = false;
					}
				}
				catch (Exception e){
				}

			}
		});
		try{
			// Any exception while setting the activity's cover is dropped, leaving the image as it
			// was.
			imageCoverPage.setImageBitmap(((Welcome) getActivity()).cover);
		}
		catch (Exception e){
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		if (view.getId() == gridView.getId())
		{
			// Only a fling counts as scrolling; touch scrolling and idle both clear the flag that
			// getView passes to the bitmap loader.
			if(scrollState == SCROLL_STATE_FLING)
			{
				mIsScrolling = true;
			}
			else
			{
				mIsScrolling = false;
			}
			
		}
	}
	@Override
	public void onSongChange(){
		// A new song needs new name, duration and seek position, all of which refreshLayout reads
		// from the player.
		refreshLayout(this);
		
	}
	@Override
	public void pauseStateChanged(boolean isPlaying){
		super.pauseStateChanged(isPlaying);
		// playPause is null until onCreateView has run, and then no view is updated.
		if (playPause!= null)
		{
			if (isPlaying){
				playPause.setChecked(true);
				// Stops any pending run before starting a new one, so a repeated playing state
				// still gives one update each second.
				stopSeek();
				updateSeek();
			}else{
				playPause.setChecked(false);
				handler.removeCallbacks(run);
			}
		}
	}
}
