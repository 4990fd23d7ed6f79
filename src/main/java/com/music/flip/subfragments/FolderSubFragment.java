/*
 * Builds the song list for one folder inside the Welcome activity. The constructor puts
 * folder_name into the arguments, onCreate reads it back and queries the data source by
 * "songfoldername", onCreateView turns those songs into the adapter and the header, and onResume
 * re-themes the bars it found. The context, the songs list and the two bar fields are shared
 * across these calls, so onCreateView must not run before onCreate, nor onResume before
 * onCreateView. Taps and long presses go to the activity and its player service.
 */
package com.music.flip.subfragments;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.List;

/**
 * Shows the songs whose "songfoldername" value matches folder_name. The header shows a cover and
 * folder name from the first song, and tapping a row replaces the player queue with this list.
 */
public class FolderSubFragment extends Fragment 
{

	public static final String FRAGMENT_ITEM_SUB_FRAGMENT = "fragment_item_sub_fragment";
	/**
	 * Set to the host activity in onCreate; each Welcome cast below needs the host to be that
	 * activity.
	 */
	Context context;

	int width, height, pixels;
	ListView listView;
	String folder_name;
	List<Song> songs;
	ListViewAdapter listAdapter;
	public RelativeLayout topRelative, seperater;

	public FolderSubFragment()
	{

	}

	/**
	 * folder_name is kept in the arguments too, so a fragment the system re-creates through the
	 * no-argument constructor reads it again in onCreate. The context stored here is replaced
	 * in onCreate by the hosting activity.
	 */
	public FolderSubFragment (Context context, String folder_name) 
	{
		this.folder_name = folder_name;
		this.context = context;
		Bundle args = new Bundle();
		args.putString("folder_name", folder_name);
		setArguments(args);
	}

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		
		
		super.onCreate(savedInstanceState);
		Log.i("check","oncreate start");
		context = getActivity();
		// Overwrites the constructor's copy, so the arguments are the single source of the name.
		folder_name = getArguments().getString("folder_name");
		songs = ((Welcome) context).songDataSource.getNameItems(
				"songfoldername", folder_name);
		width = ((Welcome) context).getWindowManager().getDefaultDisplay()
				.getWidth();
		height = ((Welcome) context).getWindowManager().getDefaultDisplay()
				.getHeight();

		// 14dp converted to pixels
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		  float fpixels = metrics.density * 14;
		  Log.i("media", " fpixels "+fpixels);
		  // Rounds to the nearest pixel: at density 1.5, 14 × 1.5 = 21.0, plus 0.5 is 21.5,
		  // truncated to 21.
		  pixels = (int) (metrics.density * 14 + 0.5f);
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		// attachToRoot is false since the fragment manager attaches the returned view to container
		// itself.
		View view = inflater.inflate(R.layout.list_view_subfragment, container,
				false);
		Log.i("check","oncreateview start");
		listView = (ListView) view.findViewById(R.id.list_for_fragment_songs);
		Log.i("check","oncreateview before adapterset");
		listAdapter = new ListViewAdapter(context, R.layout.list_view_subfragment_item, songs);
		listView.setAdapter(listAdapter);
		Log.i("check","oncreateview after adapterset");
		ImageView albumCovePic = (ImageView) view
				.findViewById(R.id.song_imageview);
		// Integer division sets the header height: a 1280-pixel-high screen gives 1280 / 3 = 426
		// pixels, with the .67 dropped.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height / 3);
		RelativeLayout fragmentDiscription = (RelativeLayout) view
				.findViewById(R.id.fragment_discription);
		param.addRule(RelativeLayout.BELOW, R.id.top_bar);

		fragmentDiscription.setLayoutParams(param);

		// The cover is requested at a third of the display width, 240 for a 720-pixel width.
		int width = ((Welcome) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		// Requires at least one song, because the cover and the folder name both come from
		// songs.get(0).
		Bitmap bm = ((Welcome) context).getBitmap(songs.get(0)
				.getSongpath(), width / 3);

		// Without a bitmap the default cover is shown as the background, so the image slot stays
		// empty.
		if (bm == null)
		{
			albumCovePic.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.default_cover));
		}
		else
		{

			albumCovePic.setImageBitmap(bm);
		}

		TextView album_text_id = (TextView) view
				.findViewById(R.id.album_text_id);
		TextView album_name = (TextView) view
				.findViewById(R.id.album_name);
		TextView track_number = (TextView) view
				.findViewById(R.id.track_number);
		album_text_id.setText("Folder : ");
		album_name.setText(songs.get(0).getFolderName());
		track_number.setText(String.valueOf(songs.size()));

		listView
		.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	        @Override
			public boolean onItemLongClick (AdapterView<?> parent,View v, int position, long id)
			{
				((Welcome) context).showOptionDialogForListView(
						songs.get(position),
						listAdapter, position);

				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;

			}
		});
		
		// The queue is cleared and refilled in list order before playSong, so the tapped position
		// points at the same song in the queue.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				((Welcome) context).pservice.songsPathList.clear();
				for (int i = 0; i < songs.size(); i++)
				{
					((Welcome) context).pservice.songsPathList
							.add(songs.get(i));
				}

				listAdapter.notifyDataSetChanged();
				((Welcome) context).pservice.playSong(position);
				Log.i("onplay", "onplay ");
			}
		});

		topRelative = (RelativeLayout) view.findViewById(R.id.top_bar);
		((Welcome) getActivity()).changeThemeOfRelative(topRelative);

		seperater = (RelativeLayout) view.findViewById(R.id.seperater);
		((Welcome) getActivity()).changeThemeOfRelative(seperater);

		ImageButton settingMain = (ImageButton) view
				.findViewById(R.id.setting);
		settingMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// add keeps this fragment under the settings view, and addToBackStack lets a later
				// pop remove the settings fragment again.
				getFragmentManager()
						.beginTransaction()
						.add(R.id.layout_gridview,
								((Welcome) getActivity()).settingFragment,
								"setting_fragment_tag")
						.addToBackStack(null)
						.commit();

			}
		});


		Button backButton = (Button) view.findViewById(R.id.back);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				

						// Pops the latest back-stack transaction, returning to the screen shown
						// before it.
						getFragmentManager()
							.popBackStack();
						

			}
		});
		
		ImageButton nowPlaying = (ImageButton) view
				.findViewById(R.id.now_playing);
		nowPlaying.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				((Welcome) getActivity()).openFullScreenFragment();
			}
		});

		return view;
	}
	@Override
	public void onResume ()
	{
		// Re-applies the activity's theme to both bars each time the fragment returns to the
		// front; both fields come from onCreateView.
		super.onResume();
		
		((Welcome) getActivity()).changeThemeOfRelative(topRelative);
		((Welcome) getActivity()).changeThemeOfRelative(seperater);
	}

}
