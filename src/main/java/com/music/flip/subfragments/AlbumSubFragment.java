/*
 * Shows the songs of one album, loaded in onCreate from the host activity's song data source by
 * album name. The header takes a third of the screen height and shows the first song's cover, the
 * album name and the track count. Tapping a row loads the whole album into the player service
 * queue and plays that index, and a long press opens the host's options dialog. The top bar
 * buttons open settings, go back or open the full-screen player. The host must be Welcome, since
 * every step reaches it through casts.
 */
package com.music.flip.subfragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prividex.music.equalizer.R;
import com.prividex.music.equalizer.Song;
import com.prividex.music.equalizer.Welcome;
import com.music.flip.fragments.CustomFragment;

import java.util.List;

public class AlbumSubFragment extends CustomFragment implements
		AbsListView.OnScrollListener {
	int pixels;
	private ListView listView;
	
	private ListViewAdapter listAdapter;
	private boolean mIsScrolling;
	int lastPosition = 0;
	Context context;
	public RelativeLayout topRelative;
	public RelativeLayout seperater;
	String album_name;
	List<Song> songs;
	public static final String ALBUM_ITEM_SUB_FRAGMENT = "album_item_sub_fragment";
	int width;
	int height;
	int current_index;
	MediaMetadataRetriever mmr;
	BitmapFactory.Options bfo;

	/**
	 * The context passed here is replaced by getActivity() in onCreate. album_name is kept in
	 * the arguments too.
	 */
	public AlbumSubFragment(Context context, String album_name) {
		this.context = context;
		this.album_name = album_name;
		Bundle args = new Bundle();
		args.putString("album_name", album_name);
		setArguments(args);
		Log.i("check", "onconst");
	}

	/**
	 * Used when the framework recreates the fragment; onCreate reads album_name from the
	 * arguments that the other constructor set.
	 */
	public AlbumSubFragment() {

	}

	/**
	 * Only changes the field; onCreate overwrites album_name from the arguments, so calling this
	 * before onCreate has no lasting effect.
	 */
	public void setAlbum_name(String album_name) {
		this.album_name = album_name;
	}

	public ListViewAdapter getAdapter() {
		return listAdapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("check", "oncreate start");
		// The song source, screen size, bitmap loader and player service all come from this
		// activity through Welcome casts.
		context = getActivity();
		album_name = getArguments().getString("album_name");
		// Matches rows on the songalbumname column, the same column createSong fills with the
		// album name.
		songs = ((Welcome) context).songDataSource.getNameItems(
				"songalbumname", album_name);
		width = ((Welcome) context).getWindowManager().getDefaultDisplay().getWidth();
		height = ((Welcome) context).getWindowManager().getDefaultDisplay().getHeight();
		mmr = new MediaMetadataRetriever();
		bfo = new BitmapFactory.Options();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float fpixels = metrics.density * 14;
		Log.i("media", " fpixels " + fpixels);
		// Adding 0.5 before the cast rounds to nearest: density 2.625 gives 36.75 + 0.5 = 37.25,
		// so 37 pixels for 14 dp.
		pixels = (int) (metrics.density * 14 + 0.5f);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Log.i("onre", "oncreatview of albumsubfragment");
		View view = inflater.inflate(R.layout.list_view_subfragment, container,
				false);
		Log.i("check", "oncreateview start");
		listView = (ListView) view.findViewById(R.id.list_for_fragment_songs);
		Log.i("check", "oncreateview before adapterset");
		listAdapter = new ListViewAdapter(context,
				R.layout.list_view_subfragment_item, songs);
		listView.setAdapter(listAdapter);

		listView.setOnScrollListener(this);
		Log.i("check", "oncreateview after adapterset");
		ImageView albumCovePic = (ImageView) view
				.findViewById(R.id.song_imageview);
		// Header height is a third of the screen, e.g. 640 px on a 1920 px display, placed below
		// the top bar.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height / 3);
		final RelativeLayout fragment_discription = (RelativeLayout) view
				.findViewById(R.id.fragment_discription);
		param.addRule(RelativeLayout.BELOW, R.id.top_bar);
		fragment_discription.setLayoutParams(param);

		int width = ((Welcome) context).getWindowManager()
				.getDefaultDisplay().getWidth();

		// The first song's file supplies the cover, requested at a third of the screen width;
		// songs must hold at least one entry, or get(0) throws here.
		Bitmap bm = ((Welcome) context).getBitmap(songs.get(0)
				.getSongpath(), width / 3);

		if (bm != null) 
		{
			albumCovePic.setImageBitmap(bm);
		} else {
			albumCovePic.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.default_cover));
		}
		TextView album_name = (TextView) view.findViewById(R.id.album_name);
		TextView track_number = (TextView) view
				.findViewById(R.id.track_number);
		// The album title comes from the first song, and the count is the number of loaded songs.
		album_name.setText(songs.get(0).getAlbum_name());
		track_number.setText(String.valueOf(songs.size()));

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				((Welcome) context).showOptionDialogForListView(songs
						.get(arg2), listAdapter, arg2);
				return true;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				((Welcome) context).pservice.songsPathList.clear();
				// Replaces the player queue with this album in list order, so the tapped position
				// arg2 names the same song in the service's list when playSong runs.
				for (int i = 0; i < songs.size(); i++) {
					((Welcome) context).pservice.songsPathList.add(songs
							.get(i));
				}
				listAdapter.notifyDataSetChanged();
				Log.i("onplay", "onclick ");
				((Welcome) context).pservice.playSong(arg2);
			}

		});
		topRelative = (RelativeLayout) view.findViewById(R.id.top_bar);
		((Welcome) getActivity()).changeThemeOfRelative(topRelative);
		seperater = (RelativeLayout) view.findViewById(R.id.seperater);
		((Welcome) getActivity()).changeThemeOfRelative(seperater);
		ImageButton setting_main = (ImageButton) view
				.findViewById(R.id.setting);
		setting_main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Adds the host's settings fragment into layout_gridview on the back stack, so
				// back or popBackStack removes it again.
				getFragmentManager()
						.beginTransaction()
						.add(R.id.layout_gridview,
								((Welcome) getActivity()).settingFragment,
								"setting_fragment_tag")
						.addToBackStack(null).commit();

			}

		});

		Button back = (Button) view.findViewById(R.id.back);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});

		ImageButton now_playing = (ImageButton) view
				.findViewById(R.id.now_playing);
		now_playing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Welcome) getActivity()).openFullScreenFragment();
			}
		});
		return view;
	}

	/**
	 * Does nothing for this fragment, like emptyEditText below.
	 */
	@Override
	public void changeSongsList(CharSequence cs, int start, int before, int count, String s) {

	}

	@Override
	public void emptyEditText() {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Only this fragment's list is handled: a fling sets mIsScrolling, and any other state,
		// idle or touch scroll, clears it and redraws the visible rows.
		if (view.getId() == listView.getId()) {
			if (scrollState == SCROLL_STATE_FLING) {
				mIsScrolling = true;
			} else {
				mIsScrolling = false;
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Re-applies the host theme to both bars on every resume, not only when the view is created.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.i("onre", "onresume of albumsubfragment");
		((Welcome) getActivity()).changeThemeOfRelative(topRelative);
		((Welcome) getActivity()).changeThemeOfRelative(seperater);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		Log.i("onre", "onpause of albumsubfragment");
	}

	@Override
	public void onStop() {
		super.onStop();
		
		Log.i("onre", "onstop of albumsubfragment");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i("onre", "onstart of albumsubfragment");
	}
}
