/*
 * Shows the songs of one playlist inside the Welcome activity, taken either from the data source
 * by playlist name or from a list handed to the second constructor. Either way the list travels
 * through the fragment arguments: onCreate reads it back, onCreateView builds the adapter and,
 * only for a non-empty list, the header and row listeners, and onResume re-themes the bars set in
 * onCreateView. Taps rebuild the player service's queue from this list and start playback.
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
import android.widget.Toast;

import com.prividex.music.equalizer.R;
import com.prividex.music.equalizer.Song;
import com.prividex.music.equalizer.Welcome;
import com.music.flip.fragments.CustomFragment;

import java.util.ArrayList;
import java.util.List;

public class PlayListSubFragment extends CustomFragment
{
	public static final String PLAYLIST_SUB_FRAGMENT = "playlist_sub_fragment";
	/**
	 * Replaced by the host activity in onCreate; the first constructor already casts it to
	 * Welcome.
	 */
	Context context;
	MediaMetadataRetriever mmr;
	BitmapFactory.Options bfo;
	int width, height, pixels;
	private ListView listView;
	private ListViewAdapter listAdapter;
	String playlist_name;
	List<Song> songs;
	int lastPosition = 0;
	public RelativeLayout topRelative, seperater;
	int current_index;

	public PlayListSubFragment()
	{
	}

	/**
	 * Loads the songs at construction time, so context must already be a Welcome. The empty
	 * ArrayList is replaced at once. Both constructors keep the songs in the arguments, so a
	 * fragment the system re-creates through the no-argument constructor reads them in onCreate.
	 */
	public PlayListSubFragment(Context context, String playlist_name)
	{
		this.context = context;
		this.playlist_name = playlist_name;
		songs = new ArrayList<Song>();
		songs = ((Welcome) context).songDataSource
				.getSelectedSongs(playlist_name);
		Log.i("tag", "fav song" + songs.size());
		Bundle args = new Bundle();
		// The cast needs the data source to hand back an ArrayList; any other List type throws
		// ClassCastException here.
		args.putSerializable("songs", (ArrayList<Song>) songs);
		setArguments(args);

	}

	/**
	 * Skips the data source and keeps the given list; the cast on the arguments line below means
	 * playlist must be an ArrayList.
	 */
	public PlayListSubFragment(Context context, String playlist_name,
			List<Song> playlist)
	{
		this.context = context;
		this.playlist_name = playlist_name;
		songs = new ArrayList<Song>();
		songs = playlist;
		Log.i("media", "palylist on start " + playlist + " song " + songs);
		Bundle args = new Bundle();
		args.putSerializable("songs", (ArrayList<Song>) songs);
		setArguments(args);

	}

	/**
	 * Only the stored name changes; songs already loaded and the header stay as they are.
	 */
	public void setPlaylist_name(String playlist_name)
	{
		this.playlist_name = playlist_name;
	}

	/**
	 * Returns null until onCreateView has run, and each view re-creation replaces the adapter with
	 * a new one.
	 */
	public ListViewAdapter getAdapter()
	{
		return this.listAdapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		Log.i("check", "oncreate start");
		context = getActivity();
		// A re-created fragment has no constructor state, so the list is taken from the arguments;
		// the unchecked cast assumes a List<Song> was stored.
		songs = (List<Song>) getArguments().getSerializable("songs");

		width = ((Welcome) context).getWindowManager().getDefaultDisplay()
				.getWidth();
		height = ((Welcome) context).getWindowManager().getDefaultDisplay()
				.getHeight();
		mmr = new MediaMetadataRetriever();
		bfo = new BitmapFactory.Options();

		// 14dp converted to pixels
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float fpixels = metrics.density * 14;
		Log.i("media", " fpixels " + fpixels);
		// Rounds to the nearest pixel: at density 3, 14 × 3 = 42.0, plus 0.5 is 42.5, which
		// truncates to 42.
		pixels = (int) (metrics.density * 14 + 0.5f);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		View view = inflater.inflate(R.layout.list_view_subfragment, container,
				false);
		Log.i("check", "oncreateview start");
		listView = (ListView) view.findViewById(R.id.list_for_fragment_songs);
		Log.i("check", "oncreateview before adapterset");
		listAdapter = new ListViewAdapter(context,
				R.layout.list_view_subfragment_item, songs);
		listView.setAdapter(listAdapter);
		Log.i("check", "oncreateview after adapterset");
		ImageView albumCovePic = (ImageView) view
				.findViewById(R.id.song_imageview);
		// A third of the screen height: 2400 pixels gives an 800-pixel header.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height / 3);
		RelativeLayout fragmentDiscription = (RelativeLayout) view
				.findViewById(R.id.fragment_discription);
		param.addRule(RelativeLayout.BELOW, R.id.top_bar);

		fragmentDiscription.setLayoutParams(param);

		// Everything that calls songs.get(0) or looks up rows sits in this branch, so an empty
		// playlist keeps the layout's default header and gets no row listeners.
		if (songs.size() > 0)
		{

			int width = ((Welcome) context).getWindowManager()
					.getDefaultDisplay().getWidth();
			// The cover is asked for at a third of the display width, and a null result falls back
			// to the default cover as background.
			Bitmap bm = ((Welcome) context).getBitmap(songs.get(0)
					.getSongpath(), width / 3);

			if (bm == null)
			{
				albumCovePic.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.default_cover));
			}

			else
			{

				albumCovePic.setImageBitmap(bm);

			}

			TextView album_name = (TextView) view
					.findViewById(R.id.album_name);
			TextView track_number = (TextView) view
					.findViewById(R.id.track_number);
			// The name comes from the first song's album, and the label next to it keeps whatever
			// text the layout sets.
			album_name.setText(songs.get(0).getAlbum_name());
			track_number.setText(String.valueOf(songs.size()));

			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View v,
						int position, long id)
				{
					((Welcome) context).showOptionDialogForListView(songs
							.get(position), listAdapter, position);

					// Returning true marks the long press handled, so no item click follows.
					return true;

				}
			});

			// The service queue is emptied and refilled in list order before playSong, so the
			// tapped position is that song's index in the new queue.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id)
				{

					((Welcome) context).pservice.songsPathList.clear();
					for (int i = 0; i < songs.size(); i++)
					{
						((Welcome) context).pservice.songsPathList
								.add(songs.get(i));
					}

					listAdapter.notifyDataSetChanged();
					Log.i("onplay", "onplay ");
					((Welcome) context).pservice.playSong(position);

				}
			});
		}
		else
		{
			Toast.makeText(getActivity(), "Current playlist is empty",
					Toast.LENGTH_LONG).show();
		}

		topRelative = (RelativeLayout) view.findViewById(R.id.top_bar);
		((Welcome) getActivity()).changeThemeOfRelative(topRelative);

		seperater = (RelativeLayout) view.findViewById(R.id.seperater);
		((Welcome) getActivity()).changeThemeOfRelative(seperater);

		ImageButton settingMain = (ImageButton) view.findViewById(R.id.setting);
		settingMain.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// Added over layout_gridview with a back-stack entry, so a later pop removes
				// settings and shows this list again.
				getFragmentManager()
						.beginTransaction()
						.add(R.id.layout_gridview,
								((Welcome) getActivity()).settingFragment,
								"setting_fragment_tag")
						.addToBackStack(null).commit();

			}
		});

		Button backButton = (Button) view.findViewById(R.id.back);

		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				getFragmentManager().popBackStack();

			}
		});
		ImageButton nowPlaying = (ImageButton) view
				.findViewById(R.id.now_playing);
		nowPlaying.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				((Welcome) getActivity()).openFullScreenFragment();
			}
		});
		return view;
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
	}

	@Override
	public void onResume()
	{
		// Both bars are themed again on each resume; topRelative and seperater must already be set
		// by onCreateView.
		super.onResume();

		((Welcome) getActivity()).changeThemeOfRelative(topRelative);
		((Welcome) getActivity()).changeThemeOfRelative(seperater);
	}

}
