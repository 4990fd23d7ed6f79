/*
 * Shows every song of the "playlist_all_songs" playlist in a list that can be filtered by name
 * prefix, above a mini-player bar (cover, play/pause, next, previous, seek bar, times) that
 * forwards taps to the player service held by the Welcome activity. onCreate loads the songs from
 * the activity's data source, opening a new one if it has none. onCreateView builds one Row per
 * song plus a list of full-list indices, which the adapter copies and then filters in place during
 * search. refreshLayout syncs the bar with the service, and a Handler runnable advances the seek
 * bar one second per tick while playing; pauseStateChanged, refreshLayout and onPause start and
 * stop that chain. The adapter maps each visible position through its own index list to a Row and
 * a Song, and animates an indicator on the row whose path matches the song playing.
 */
package com.music.flip.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prividex.music.equalizer.R;
import com.prividex.music.equalizer.Row;
import com.prividex.music.equalizer.Song;
import com.prividex.music.equalizer.Welcome;
import com.music.flip.database.SongDataSource;
import com.music.flip.interfaces.SongChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SongsFragment extends CustomFragment implements AbsListView.OnScrollListener,SongChangeListener {
	private FastSearchListView listview;
	/**
	 * Set true by the seek bar's touch listener; onProgressChanged seeks only when this and
	 * fromUser are both true, and clears it after a seek made while playing.
	 */
	public boolean seekTouch;
	public SeekBar musicSeekBar;
	public TextView playingSongName, timeCompleted, timeFilled;
	ImageButton nextPlay,previousPlay;
	/**
	 * Static, so shared by every instance; set in onCreate and read for the cover size and the
	 * adapter's thumbnail width, so onCreate must run before either.
	 */
	static int width,height;
	RelativeLayout topRelative;
	 /**
	  * One Row per song, in the same order as songsList; the adapter is given this same list
	  * object.
	  */
	 List<Row> objects;
	 List<Song> songsList;
	 /**
	  * Full index list 0..n-1; the adapter keeps its own filtered copy and reads these values when
	  * refilling it.
	  */
	 List<Integer> viewPosition;
	 SharedPreferences sharedread;
	 SharedPreferences.Editor editor;
	public SongsAdapter listadapter; 
	Context context;
	 ToggleButton playPause;
	 int pixels;
	 CustomImageView imageCoverPage;
	static int current_index;
	Handler handler;
	/**
	 * Holds position / 3 of the row last bound in getView, compared with the next one to set
	 * mIsScrollingUp.
	 */
	private int mLastFirstVisibleItem;

	private boolean mIsScrollingUp;

	/**
	 * True only while the list is in the fling state; handed to the bitmap loader for each row.
	 */
	private boolean mIsScrolling;
	public SongsFragment() {
handler = new Handler();
	}
	/**
	 * Stores the given context, though onCreate replaces it with getActivity().
	 */
	public SongsFragment(Context context) {
super();
this.context = context;
handler = new Handler();

	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every cast below assumes the host activity is Welcome; any other host throws
		// ClassCastException.
		context = getActivity();
		Log.i("con", "SongsFragment  casting" +(Welcome) context + " context " + context);
		if(((Welcome) getActivity()).songDataSource!=null) {
			songsList = ((Welcome) context).songDataSource.getSelectedSongs("playlist_all_songs");

		} else {
			Log.i("con", "SongsFragment else part");

			((Welcome) context).songDataSource= new SongDataSource(context);
			// Any exception from open() is ignored, and the query below still runs on the new
			// source.
			try {
				((Welcome) context).songDataSource.open();
			} catch (Exception e) {
			}
			songsList = ((Welcome) context).songDataSource.getSelectedSongs("playlist_all_songs");
			}
		// Both the reader and the editor use the same private "setting" file; the reader supplies
		// the theme for the row animation.
		sharedread = getActivity().getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		editor = getActivity().getSharedPreferences("setting",
				Context.MODE_PRIVATE).edit();
		// Screen size in pixels, read from the default display each time a fragment is created.
		width = ((Welcome) context).getWindowManager().getDefaultDisplay().getWidth(); 
		height = ((Welcome) context).getWindowManager().getDefaultDisplay().getHeight();
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float fpixels = metrics.density * 14;
    	Log.i("media", " fpixels "+ fpixels);
		// Converts 14 dp to pixels with rounding, e.g. density 2.0 gives (int)(28.0 + 0.5) = 28.
		pixels = (int) (14 * metrics.density + 0.5f);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.songs_fragment, container, false);
		topRelative = (RelativeLayout) view.findViewById(R.id.top_relative);
		imageCoverPage = (CustomImageView) view.findViewById(R.id.imageview_for_cover_page);
		playPause = (ToggleButton) view.findViewById(R.id.playpause);
		 ((RelativeLayout) view.findViewById(R.id.top_relative)).setVisibility(View.VISIBLE);
		// Square cover a quarter of the screen width, e.g. width 1080 gives 270 by 270 pixels.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width/4,width/4);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.setMargins(10, 10, 0, 0);
		imageCoverPage.setLayoutParams(params);
		musicSeekBar = (SeekBar) view.findViewById(R.id.playing_music_seek_bar);
		musicSeekBar.setProgress(0);
		timeFilled = (TextView) view
				.findViewById(R.id.playing_music_current_time);
		timeCompleted = (TextView) view
				.findViewById(R.id.playing_music_end_time);
		playingSongName = (TextView) view.findViewById(R.id.playing_song_name);
		imageCoverPage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((Welcome) getActivity()).openFullScreenFragment();
			}
		});
		playPause.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Chooses pause or play from the player's live state, not from the toggle, so a
				// toggle out of sync still does the right thing.
				if (((Welcome) context).pservice.mp.isPlaying())
					((Welcome) context).pservice.OnPause();
				else
					((Welcome) context).pservice.onPlay();
				
			}
		});
		nextPlay = (ImageButton) view.findViewById(R.id.next);
		previousPlay = (ImageButton) view.findViewById(R.id.previos);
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
		ImageButton settingMain = (ImageButton) view.findViewById(R.id.setting_from_main);

		settingMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The settings fragment is added on top of layout_gridview and put on the back
				// stack, so Back removes it.
				getFragmentManager().beginTransaction()
				.add(R.id.layout_gridview,((Welcome)(getActivity())).settingFragment, "setting_fragment_tag")
				.addToBackStack(null).commit();
			}
		});
				
		ImageButton nowPlaying = (ImageButton) view.findViewById(R.id.now_playing);
		nowPlaying.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((Welcome) getActivity()).openFullScreenFragment();

			}
		});
		        // Both lists are sized to the song count and filled in song order, so row x, song
		        // x and index x line up.
		        objects = new ArrayList<Row>(songsList.size());
		        viewPosition = new ArrayList<Integer>(songsList.size());
		        for(int x=0;x<songsList.size();x++){
		        	Row object = new Row();
		        	object.mText=songsList.get(x).getSongname();
		        	object.mArtistText = songsList.get(x).getArtist_album();;
		        	// Minutes, then leftover seconds without zero padding, e.g. 185000 ms gives 3
		        	// minutes and 185 - 180 = 5, shown as "3 : 5".
		        	object.mDurationText = String.format("%d : %d",
		        			TimeUnit.MILLISECONDS.toMinutes(songsList.get(x).getDuration()),
		        	    TimeUnit.MILLISECONDS.toSeconds(songsList.get(x).getDuration()) - 
		        	    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(songsList.get(x).getDuration()))
		        			);
		        	object.mBitmapUrl = songsList.get(x).getSongpath();
		        	viewPosition.add(x);
		        	objects.add(object);
		        }
		        listadapter = new SongsAdapter(getActivity(),objects,viewPosition);
		        listview = (FastSearchListView) view.findViewById(R.id.list_for_songs);
		        listview.setAdapter(listadapter);
		        listview.setOnScrollListener(this);
		        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		        	@Override
		        	public void onItemClick(AdapterView<?> arg0, View v, int position,
		        			long id) {
		        		
		        		((Welcome) context).pservice.initiatePlaySong(listadapter.viewPosition.get(position), "playlist_all_songs");
		        		
		        	}
		        });
		        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		        	@Override
		        	public boolean onItemLongClick(AdapterView<?> arg0, View v, int position,
		        			long id) {
		        		((Welcome) context).showOptionsDialog(songsList.get(listadapter.viewPosition.get(position)),listadapter,listadapter.viewPosition.get(position));
		        		return true;
		        	}
		        });
		        // Run only after every view above is found, since refreshLayout writes to them.
		        refreshLayout(this);
		        return view;
		}
	/**
	 * Keeps the indices of rows whose name starts with edittext, ignoring case; for "ab", "Abba"
	 * stays and "Cab" goes. An empty edittext matches every row, and a name shorter than the text
	 * never matches.
	 */
	public void changeSongsList(CharSequence s, int start, int before, int count,String edittext){
		listadapter.viewPosition.clear();
		int editlength = edittext.length();
		for(int i=0;i<objects.size();i++){
			
			if(editlength<=objects.get(i).mText.length()&&edittext.equalsIgnoreCase((String) objects.get(i).mText.subSequence(0, editlength))){
				Log.d("check","searched item "+objects.get(i).mText.subSequence(0,editlength) +" editest "+edittext);
				// viewPosition holds i at index i, so the kept values are full-list indices.
				listadapter.viewPosition.add(viewPosition.get(i));
			}
		listadapter.notifyDataSetChanged();
		}
	}
	public void emptyEditText(){
		// Shows every full-list index again, in original order.
		listadapter.viewPosition.clear();
		for(int i=0;i<objects.size();i++){
			listadapter.viewPosition.add(viewPosition.get(i));
		}
		listadapter.notifyDataSetChanged();
	}
	/**
	 * Returns the adapter's own list, not a copy.
	 */
	public List<Song> getSelectedSongs(){
		return listadapter.songFileToAdd;
	}
	public SongsAdapter getAdapter(){
		return listadapter;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	    // Track flinging; passed on to the bitmap loader
	    if (view.getId() == listview.getId()) {
	        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
	            mIsScrolling = true;
	        } else {
	            mIsScrolling = false;
	        }
	    }
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
	
	
	/**
	 * Stops any pending seek tick first, so the restart below never leaves two chains running.
	 * Nothing on the bar changes unless the service is bound and the fragment attached. The seek
	 * listeners are set again on each call, replacing the earlier ones.
	 */
	private void refreshLayout(final SongsFragment fragment){
		stopSeek();
		if (((Welcome)context).pservice != null) {
			Log.i("isnull","null is playingsongname "+playingSongName+"  context "+ getActivity()+ " get max is "+fragment.musicSeekBar.getMax()+" " );
			if(getActivity()!=null){
			playingSongName.setText(((Welcome)getActivity()).current_playing_song);
			// Seek bar units are whole seconds, e.g. a duration of 185000 ms gives a max of 185;
			// progress below uses the same unit.
			fragment.musicSeekBar.setMax(((Welcome)getActivity()).pservice.mp.getDuration() / 1000);
			String time = String.format("%d : %d",
					TimeUnit.MILLISECONDS.toMinutes(((Welcome)context).pservice.mp.getDuration()),
					TimeUnit.MILLISECONDS.toSeconds(((Welcome)context).pservice.mp.getDuration()) - 
					TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(((Welcome)context).pservice.mp.getDuration())) 
					);
			fragment.musicSeekBar.setProgress(((Welcome)context).pservice.mp.getCurrentPosition() / 1000);
				// The end time is written only once the service reports the track as prepared.
				if(((Welcome)getActivity()).pservice.isPrepared)
					fragment.timeCompleted.setText(time);
			
			if(((Welcome)context).pservice.mp.isPlaying()){
			playPause.setChecked(true);
				// Restarts the one-second tick only while playing; a paused player leaves the bar
				// still.
				fragment.updateSeek();
			}else{
				playPause.setChecked(false);
			}
		}
			}
	
	// Returning false lets the SeekBar still handle the touch, so dragging works as usual.
	fragment.musicSeekBar.setOnTouchListener(new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.d("seek", "seekbar clicked");
			fragment.seekTouch = true;
			return false;
		}
	});
	fragment.musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			try {
				// Progress is in seconds, so 42 becomes seekTo(42000) ms; when not playing,
				// nothing seeks and the flag stays set.
				if (fragment.seekTouch && fromUser) {
					if(((Welcome)context).pservice!=null)
					if (((Welcome)context).pservice.mp.isPlaying()){
						((Welcome)context).pservice.mp.seekTo(progress * 1000);
					fragment.seekTouch = false;
					}
				}
			} catch (Exception e) {
			}
		}
	});

			try {
				// The activity's current cover bitmap is shown; any exception here is ignored.
				imageCoverPage.setImageBitmap(((Welcome)getActivity()).cover);
				
			} catch (Exception e) {
			}
	
	
	}
	/**
	 * Each tick adds one second to the progress, writes the elapsed time and posts itself again
	 * after 1000 ms, so the chain ends only through removeCallbacks. Progress 65 shows as "1 : 5".
	 */
	Runnable run = new Runnable() {

		@Override
		public void run() {
		
		    musicSeekBar.setProgress(musicSeekBar.getProgress() + 1);
				
			musicSeekBar.postInvalidate();
			String time = String.format("%d : %d",
					TimeUnit.MILLISECONDS.toMinutes((long)musicSeekBar.getProgress() * 1000),
					TimeUnit.MILLISECONDS.toSeconds((long)musicSeekBar.getProgress() * 1000) - 
					TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long)musicSeekBar.getProgress() *1000))
					);
			timeFilled.setText(time);
			
			
			handler.postDelayed(this, 1000);
		}
	};

	public void updateSeek() {
		// The first tick comes one second later; calling this again without stopSeek starts a
		// second chain.
		handler.postDelayed(run, 1000);

	}
	public void stopSeek() {
		// Removes every pending post of the tick, which ends the chain.
		handler.removeCallbacks(run);
	}
	@Override
	public void onPause() {
		super.onPause();
		// Both the seek tick and the row animation post themselves again, so each must be removed
		// here or it keeps running off screen.
		stopSeek();
		if (listadapter != null) {
			if (listadapter.handler != null) {
				if (listadapter.runanim != null) {
					listadapter.handler
							.removeCallbacks(listadapter.runanim);
				}
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// The theme setting stores a color resource id, with theme_1 as its default, and it colors
		// the bar background.
		topRelative.setBackgroundColor(getResources().
				getColor(((Welcome) getActivity()).sharedread.getInt("current_theme", R.color.theme_1)));
		   ((Welcome) getActivity()).changeThemeOfMiniNext(nextPlay);
		   ((Welcome) getActivity()).changeThemeOfMiniPlayPause(playPause);
		   ((Welcome) getActivity()).changeThemeOfMiniPrev(previousPlay);
		   ((Welcome) getActivity()).changeThemeOfSeekBar(musicSeekBar);
		   ((Welcome) getActivity()).changeThemeOfTextView(playingSongName);
		   ((Welcome) getActivity()).changeThemeOfTextView(timeCompleted);
		   ((Welcome) getActivity()).changeThemeOfTextView(timeFilled);
		   refreshLayout(this);
	}
	@Override
	   public void onSongChange() {
		// A new song means a new name, duration and position, so the whole bar is rebuilt.
		refreshLayout(this);
	}
	@Override
	   public void pauseStateChanged(boolean playing) {
		super.pauseStateChanged(playing);
		// playPause stays null until onCreateView runs, so a change before then is ignored.
		if(playPause!=null){
		if(playing){
			playPause.setChecked(true);
			// A tick already pending is removed first, so one chain runs.
			stopSeek();
			updateSeek();
			}else{
			playPause.setChecked(false);
			// Same as stopSeek: the chain ends and the bar stays where it is.
			handler.removeCallbacks(run);
			}
		}
		
	}
	/**
	 * Caches the row's child views; it is stored as the row's tag so a recycled row skips the
	 * lookups.
	 */
	private class ListViewHolder {
		private TextView mSongNameView,mDurationView,mArtistView;
	private CustomImageView mImageView;
		private LinearLayout parentView;
	private ImageView imageView;

		public ListViewHolder(View base) {
			mSongNameView = (TextView) base.findViewById(R.id.title);
			mImageView = (CustomImageView) base.findViewById(R.id.song_imageview);
		mArtistView = (TextView) base.findViewById(R.id.artist_title);
		mDurationView = (TextView) base.findViewById(R.id.song_time_length);
			parentView = (LinearLayout) base.findViewById(R.id.parentview);
			imageView = (ImageView) base.findViewById(R.id.song_playing_show1);
		}
	}
	/**
	 * Filters through viewPosition: getCount uses the filtered list, while super.getItem indexes
	 * the full row list, so callers pass viewPosition.get(position).
	 */
	public class SongsAdapter extends CustomArrayAdapter implements SectionIndexer{
		private Context _context;
		private List<Row> adapterobjects;
		public List<Integer> viewPosition;
		LinearLayout.LayoutParams params;
		List<Song> songFileToAdd;
		/**
		 * Index 0 is '#', and indices 1 to 26 are 'a' to 'z'.
		 */
		private String sections = "#abcdefghijklmnopqrstuvwxyz";
		public SongsAdapter(Context context, List<Row> objects,List<Integer> viewPosition) {
			super(context, R.layout.song_list_item, objects);
			_context = context;
			adapterobjects = objects;
			// A separate list, so filtering never changes the fragment's full index list.
			this.viewPosition = new ArrayList<Integer>();
		
			params = new LinearLayout.LayoutParams(
					5*width/25, LinearLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(0, 0, 0, 0);
			for(int i=0;i<SongsFragment.this.viewPosition.size();i++){
				this.viewPosition.add(SongsFragment.this.viewPosition.get(i));
			}
			
		}
		public void removeElement(int index){
			// The adapter's row list is the fragment's objects list, so removing here also removes
			// from objects. The song and the shown index go too, and later indices move down one.
			adapterobjects.remove(index);
			songsList.remove(index);
			// The full index list drops its last entry, so it stays 0..n-1 for one song fewer.
			SongsFragment.this.viewPosition.remove(SongsFragment.this.viewPosition.size() - 1);
			// Removes by value, not by position; with [0, 2, 3, 5] and index 2 this gives [0, 3,
			// 5], and the loop below turns it into [0, 2, 4].
			viewPosition.remove(Integer.valueOf(index));
			for (int i = 0; i < viewPosition.size(); i++) {
				if (viewPosition.get(i) > index)
					viewPosition.set(i, viewPosition.get(i) - 1);
			}
		}

		@Override
		public int getCount() {
			return viewPosition.size();
		}
		@Override
		public long getItemId(int position) {
			// Every row reports the same id, 0.
			return 0;
		}

		@Override
		public Row getItem(int position) {
			return super.getItem(position);
		}

		// Frame index of the now-playing animation
		int currentcount = 0;
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ListViewHolder holder;
			Row rowObject;
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) _context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.song_list_item, parent, false);
				holder = new ListViewHolder(row);
				row.setTag(holder);
			} else {
				holder = (ListViewHolder) row.getTag();
			}
			Log.i("hir","pos "+position);
			// Turns the visible position into a full-list index before reading the Row.
			rowObject = getItem(viewPosition.get(position));
			Log.i("media", "getview holder "+holder +" msongnameview "+ String.valueOf(holder.mSongNameView)+" rowobject "+ rowObject);
			holder.mSongNameView.setText(rowObject.mText);
			holder.mDurationView.setText(rowObject.mDurationText);
			holder.mArtistView.setText(rowObject.mArtistText);
			holder.mImageView.setLayoutParams(params);
			// Each row binding compares position / 3 with the last one to guess the scroll
			// direction; equal values keep the previous direction.
			int firstIndex = position / 3;
			
	
			if (firstIndex > mLastFirstVisibleItem) {
			    mIsScrollingUp = false;
			} 
			else if (firstIndex < mLastFirstVisibleItem) {
			    mIsScrollingUp = true;
			}
			Log.i("fling","isscrollling "+firstIndex+" "+position +" "+mLastFirstVisibleItem +"  dir"+mIsScrollingUp);
			mLastFirstVisibleItem = firstIndex;
			((Welcome) context).mCache.loadBitmap(SongsFragment.this, rowObject.mBitmapUrl, holder.mImageView, mIsScrolling,context,0,!mIsScrollingUp,
					holder.parentView,position);
	
			// The playing row is found by comparing song paths with the activity's current path,
			// not by index.
			if (songsList.get(viewPosition.get(position)).getSongpath().equals(((Welcome)getActivity()).current_Playling_song_path)) {
				holder.imageView.setVisibility(View.VISIBLE);
				
					// A screen the system restores is drawn before the service is bound again.
					if (((Welcome)getActivity()).pservice != null && ((Welcome)getActivity()).pservice.mp.isPlaying()){
						// The animation is removed and restarted at frame 0, so binding the
						// playing row never leaves two chains.
						removeAnim();
				    	showAnim(0);
				}
				// The last bound matching row becomes the animation's target view.
				imageView = holder.imageView;
			} else {
				// Hidden again, since a recycled row may have shown the indicator before.
				holder.imageView.setVisibility(View.INVISIBLE);
			}

			Log.d("pos", "getview for pos "+position);
			return row;
		}
		
		@Override
		public int getPositionForSection(int section) {
			for (int i = 0; i < getCount(); i++) {
				Log.i("hir","viewposition "+String.valueOf(viewPosition.get(i)));
				String item = getItem(
						viewPosition.get(i)).mText.toLowerCase();
				if (section > sections.length() - 1)
					section = sections.length() - 1;
				if (section < 0 || section == 35)
					section = 0;
				if (item.charAt(0) == sections.charAt(section)) {
					Log.i("getpos"," sections is "+ item);
					return i;
				}
			}
			return 0;

		}

		@Override
		public int getSectionForPosition(int position) {
			Log.d("ListView", "Get section " + position);
			return 0;
		}

		@Override
		public Object[] getSections() {
			Log.d("ListView", "Get sections");
			String[] sectionsArr = new String[sections.length()];
			for (int i = 0; i < sections.length(); i++)
				sectionsArr[i] = "" + sections.charAt(i);
			return sectionsArr;
		}
		
	    /**
	     * Steps through four frames, one every 300 ms, and picks the drawable for the current
	     * theme. It draws and posts itself again only while the fragment is added and visible and
	     * a target view exists, so otherwise the chain stops. For a theme id that no case lists,
	     * the background stays unchanged but the frame still advances.
	     */
	    Runnable runanim = new Runnable() {
			public void run() {

				if(isAdded()&&isVisible())
				if(imageView!=null){
				switch (currentcount) {

				case 0:
					switch(sharedread.getInt("current_theme",R.color.theme_1)){
					case R.color.theme_1:
						imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.frame1_theme1));
						break;
					case R.color.theme_2:
						imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.frame1_theme2));
						break;
					case R.color.theme_3:
						imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.frame1_theme3));
						break;
					case R.color.theme_4:
						imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.frame1_theme4));
						break;
					
					}
					currentcount = 1;
					break;
				case 1:
					switch(sharedread.getInt("current_theme",R.color.theme_1)){
					case R.color.theme_1:
						imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.frame2_theme1));
						break;
					case R.color.theme_2:
						imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.frame2_theme2));
						break;
					case R.color.theme_3:
						imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.frame2_theme3));
						break;
					case R.color.theme_4:
						imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.frame2_theme4));
						break;
					
					}
					
					currentcount = 2;
					break;
				case 2:
					switch(sharedread.getInt("current_theme",R.color.theme_1)){
					case R.color.theme_1:
						imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.frame3_theme1));
						break;
					case R.color.theme_2:
						imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.frame3_theme2));
						break;
					case R.color.theme_3:
						imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.frame3_theme3));
						break;
					case R.color.theme_4:
						imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.frame3_theme4));
						break;
					
					}
					currentcount = 3;
					break;

				case 3:
					switch(sharedread.getInt("current_theme",R.color.theme_1)){
					case R.color.theme_1:
						imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.frame4_theme1));
						break;
					case R.color.theme_2:
						imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.frame4_theme2));
						break;
					case R.color.theme_3:
						imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.frame4_theme3));
						break;
					case R.color.theme_4:
						imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.frame4_theme4));
						break;
					}
					currentcount = 0;
					break;

				}
				handler.postDelayed(this, 300);}
			}
		};
		/**
		 * The adapter's own handler, separate from the fragment's seek handler; onPause removes
		 * runanim from this one.
		 */
		Handler handler = new Handler();
		ImageView imageView;
		public void showAnim(int count) {
			// Sets the starting frame, then posts the animation to run at once.
			currentcount = count;
			handler.postDelayed(runanim, 0);
		}
		public void removeAnim() {
			if (handler != null)
				handler.removeCallbacks(runanim);
		}

	}
	 

	
	}
