/*
 * Runs the full-screen now-playing screen. It inflates the layout and wires the playback, repeat,
 * shuffle, volume and navigation controls to the player service and the settings held by the
 * hosting Welcome activity. It also keeps a seek bar and an elapsed-time label in step with
 * playback. One Runnable on the fragment's Handler reads the player position each second and
 * reposts itself; buttonSetting and onPauseStateChanged start or stop it, and onDestroy removes
 * it. The song shown comes from the "current_song_path" entry in the "setting" preferences, looked
 * up through the activity's songDataSource. onCreate must run before onCreateView, because context
 * and audioManager are set there.
 */
package com.music.flip.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.aphidmobile.flip.FlipViewController;
import com.prividex.music.equalizer.PlaySongService;
import com.prividex.music.equalizer.R;
import com.prividex.music.equalizer.Song;
import com.prividex.music.equalizer.VerticalSeekBar;
import com.prividex.music.equalizer.Welcome;
import com.music.flip.flipadapters.FullFragmentFlipAdapter;
import com.music.flip.interfaces.SongChangeListener;
import com.music.flip.visualiser.VisualizerView;

import java.util.List;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
/**
 * Full screen now playing screen.
 */
public class FullScreenFragment extends CustomFragment implements
		SongChangeListener {
	
	/**
	 * Created in onCreateView and handed to the adapter through callVisualizer only when the
	 * activity already has a player service.
	 */
	public VisualizerView visualizer;
	Handler handler;
	/**
	 * Built in onCreateView, so buttonSetting, onResume and the flip listener all depend on the
	 * view having been created first.
	 */
	public FullFragmentFlipAdapter adap;
	ToggleButton playPause;
	SeekBar fullmusicSeekBar;

	RelativeLayout volumeControlDialog;
	public VerticalSeekBar volumeControlSeek;
	/**
	 * Raised by any touch on the seek bar and cleared after the one seek it allows, so only a
	 * touch can move the player.
	 */
	boolean seekTouch;
	/**
	 * Resolved in onCreateView from the stored path, falling back to the first song of
	 * "playlist_all_songs"; it gates the favourite-toggle checks and may stay null when that
	 * playlist is empty.
	 */
	public Song currentSong;
	String currentSongPath;
	TextView songName, songArtist;
	TextView timeFilled, timeCompleted;
	ImageButton nextPlay, previousPlay;
	ToggleButton shuffle;
	Button repeat;
	/**
	 * Opened in onCreateView; the editor commits synchronously after every repeat or shuffle
	 * change.
	 */
	SharedPreferences sharedread;
	SharedPreferences.Editor editor;
	ImageButton volumeButton, audioButton, menuOptionButton ;

	FlipViewController flipview;
	String[] presetArray;
	Equalizer equalizer;
	RelativeLayout topRelative;
	Context context;
	AudioManager audioManager;
	boolean state;

	/**
	 * The framework recreates fragments through a public no-argument constructor; context is
	 * filled in by onCreate either way.
	 */
	public FullScreenFragment() {

	}

	/**
	 * Whatever is passed here is replaced in onCreate by the hosting activity.
	 */
	public FullScreenFragment(Context context) {
		this.context = context;
	}

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("front", "front oncreate");
		// Every later use casts context to Welcome, so the hosting activity must be a Welcome.
		context = this.getActivity();
		handler = new Handler();
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Refreshes the screen for the current song. The favourite toggle is only updated when
	 * currentSong has a non-empty path. The adapter's song is reloaded from the stored path,
	 * defaulting to the first song of the all-songs playlist. When a player exists, the seek bar
	 * is rescaled to whole seconds, the refresh loop is restarted, the total time is shown, and
	 * the play button follows isPlaying.
	 */
	public void buttonSetting() {
		if (currentSong != null && currentSong.getSongpath() != null
				&& !currentSong.getSongpath().matches("")) {
			boolean state = ((Welcome) context).songDataSource
					.isFavouriteSong(currentSong.getSongpath());
			Log.i("flip",
					"fullscreen current song " + currentSong.getSongname()
							+ " isfav " + state);
			adap.setToggleChecked(state, flipview);
		}
		Song firstSong = ((Welcome) getActivity()).songDataSource
				.getOnlyFirstItem("playlistname", "playlist_all_songs");
		// This sets the adapter's song, not this fragment's currentSong field, which keeps the
		// value found in onCreateView.
		adap.currentSong = ((Welcome) getActivity()).songDataSource
				.getCurrentSong(sharedread.getString("current_song_path",
						firstSong.getSongpath()));
		songName.setText(adap.currentSong.getSongname());
		songArtist.setText(adap.currentSong.getArtist_album());
		adap.setCoverPage(((Welcome) context).cover, flipview);
		try {

			if (((Welcome) context).pservice != null
					&& ((Welcome) context).pservice.mp != null) {
				Log.i("check",
						"get current position "
								+ ((Welcome) context).pservice.mp
										.getCurrentPosition());
				final int currentPosition = ((Welcome) context).pservice.mp
						.getCurrentPosition();
				// The bar counts seconds, so a 215000 ms track gives a max of 215 and a 65400 ms
				// position gives progress 65.
				fullmusicSeekBar.setMax(((Welcome) context).pservice.mp
						.getDuration() / 1000);
				fullmusicSeekBar.setProgress(currentPosition / 1000);
				fullmusicSeekBar.postInvalidate();
				// Clears any pending tick before posting a new one, so a refresh chain that is
				// already running is not stacked with a second one.
				handler.removeCallbacks(run);
				updateSeek();
				// Minutes are the whole minutes, and seconds are the total seconds minus those
				// minutes. For 215000 ms this gives 3 minutes and 215 - 180 = 35 seconds, "3 :
				// 35"; seconds are not zero-padded, so 185000 ms shows "3 : 5".
				String totalDurationString = String.format(
						"%d : %d",
						TimeUnit.MILLISECONDS
								.toMinutes(((Welcome) context).pservice.mp
										.getDuration()),
						TimeUnit.MILLISECONDS.toSeconds(((Welcome) context).pservice.mp
								.getDuration())
								- TimeUnit.MINUTES
										.toSeconds(TimeUnit.MILLISECONDS
												.toMinutes(((Welcome) context).pservice.mp
														.getDuration())));

				// The total time label is only written once the service reports that the player is
				// prepared.
				if (((Welcome) getActivity()).pservice != null
						&& ((Welcome) getActivity()).pservice.isPrepared) {

					timeCompleted.setText(totalDurationString);
				}
				if (((Welcome) context).pservice.mp.isPlaying()) {

					playPause.setChecked(true);
					updateSeek();
				} else {
					playPause.setChecked(false);
					handler.removeCallbacks(run);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This is in its own try so that a failure in the player block above does not skip the
		// shuffle state. If the value changes, setChecked also fires the shuffle listener, which
		// shows its toast and commits again.
		try {
			shuffle.setChecked(sharedread.getBoolean("shuffle_playlist", false));
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fullscreen_fragment,
				container, false);

		Log.i("front", "fullscreenfragment oncreateview");
		sharedread = context.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		editor = sharedread.edit();

		// initialise the components of the gui
		topRelative = (RelativeLayout) view.findViewById(R.id.top_relative);
		songName = (TextView) view.findViewById(R.id.song_name);
		songArtist = (TextView) view.findViewById(R.id.song_artist);
		playPause = (ToggleButton) view.findViewById(R.id.playpause);
		volumeButton = (ImageButton) view.findViewById(R.id.volume_button);
		audioButton = (ImageButton) view.findViewById(R.id.equalizer_button);
		menuOptionButton = (ImageButton) view.findViewById(R.id.option_button);
		repeat = (Button) view.findViewById(R.id.repeat);
		shuffle = (ToggleButton) view.findViewById(R.id.shuffle);
		flipview = (FlipViewController) view
				.findViewById(R.id.flip_in_fullfragment);
		visualizer= new VisualizerView(getActivity());
		// The visualiser is drawn over the flip pages, with the flip view's layout params.
		ViewGroup flipParent = (ViewGroup) flipview.getParent();
		// The visualiser is inserted at the index just after the flip view, so it draws above the
		// flip view.
		flipParent.addView(visualizer, flipParent.indexOfChild(flipview) + 1, flipview.getLayoutParams());
		flipview.setOnViewFlipListener(new FlipViewController.ViewFlipListener() {

			@Override
			public void onViewFlipped(View view, int position) {

				// Page 0 refreshes the favourite toggle and cover, and only when the current song
				// has a path. Page 1 reloads the playing list and redraws that page. Other pages
				// change nothing.
				switch (position) {
				case 0:
					if (currentSong != null && currentSong.getSongpath() != null
							&& !currentSong.getSongpath().matches("")) {
						boolean state = ((Welcome) context).songDataSource
								.isFavouriteSong(currentSong.getSongpath());
						adap.setToggleChecked(state, flipview);
						adap.setCoverPage(((Welcome) context).cover, flipview);
					}
					break;
				case 1:
					try{
						adap.notifyPlayingList();
						flipview.refreshPage(1);}catch(Exception e){
							e.printStackTrace();
						}
					break;

				}
			}
		});
		Log.i("flip", "FullFragmentFlipAdapter" + getActivity() + " flipview " + flipview);
		adap = new FullFragmentFlipAdapter(getActivity(), flipview);
		
		flipview.setAdapter(adap);

	
		repeat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap moves to the next mode in a cycle: REPEAT_LIST goes to
				// REPEAT_CURRENT_SONG, which goes to REPEAT_OFF, which goes back to REPEAT_LIST.
				// An unset value counts as REPEAT_LIST, so the first tap stores
				// REPEAT_CURRENT_SONG. The toast names the mode just stored, and the theme call
				// after the switch redraws the button for it.
				switch (sharedread.getInt("repeat_playlist", Welcome.REPEAT_LIST)) {
				case Welcome.REPEAT_LIST:
					Toast.makeText(context, "Repeat Current Song",
							Toast.LENGTH_LONG).show();
					editor.putInt("repeat_playlist", Welcome.REPEAT_CURRENT_SONG);
					editor.commit();
					break;
				case Welcome.REPEAT_CURRENT_SONG:
					Toast.makeText(context, "Repeat Off", Toast.LENGTH_LONG)
							.show();
					editor.putInt("repeat_playlist", Welcome.REPEAT_OFF);
					editor.commit();
					break;
				case Welcome.REPEAT_OFF:
					Toast.makeText(context, "Repeat Current Playlist",
							Toast.LENGTH_LONG).show();
					editor.putInt("repeat_playlist", Welcome.REPEAT_LIST);
					editor.commit();
					break;
				}
				((Welcome) getActivity()).changeThemeOfFullRepeat(repeat);
			}
		});

		timeFilled = (TextView) view.findViewById(R.id.time_filled);
		timeCompleted = (TextView) view.findViewById(R.id.time_complete);
		fullmusicSeekBar = (SeekBar) view.findViewById(R.id.musicSeekBar);
		fullmusicSeekBar.setProgress(0);
		fullmusicSeekBar.invalidate();

		// An empty default means no song has been stored yet; getCurrentSong then decides the
		// result, and the playlist fallback below covers a null.
		currentSongPath = sharedread.getString("current_song_path", "");
		Log.i("media", "media fullscreen currentpath " + currentSongPath);
		// The favourite list is fetched here only so that each name can be logged.
		List<Song> songs = ((Welcome) context).songDataSource
				.getFavouriteSongs();
		for (int i = 0; i < songs.size(); i++) {
			Log.i("media", "media fullscreen fav song " + songs.get(i).getSongname());
		}
		currentSong = ((Welcome) context).songDataSource
				.getCurrentSong(currentSongPath);
		if (currentSong == null) {
			List<Song> songList = ((Welcome) context).songDataSource
					.getSelectedSongs("playlist_all_songs");
			if (songList.size() > 0)
				currentSong = songList.get(0);
		}

		// Without a service nothing is attached to the visualiser, and both time labels keep their
		// layout text. The total comes from the service's static time string rather than from the
		// player's duration.
		if (((Welcome) context).pservice != null) {
			adap.callVisualizer(visualizer, flipview);
			String filledtime = String.format("%d : %d", TimeUnit.MILLISECONDS
					.toMinutes(((Welcome) context).pservice.mp
							.getCurrentPosition()), TimeUnit.MILLISECONDS
					.toSeconds(((Welcome) context).pservice.mp
							.getCurrentPosition())
					- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
							.toMinutes(((Welcome) context).pservice.mp
									.getCurrentPosition())));

			if (((Welcome) getActivity()).pservice != null
					&& ((Welcome) getActivity()).pservice.isPrepared) {
				// The service's static time string is shown as the total, only once the service is
				// prepared.
				timeCompleted.setText(PlaySongService.time);

				// Elapsed time uses the same minute and second split as the total, so 65400 ms
				// shows "1 : 5".
				timeFilled.setText(filledtime);
			}
		}

		shuffle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					Toast.makeText(context, "shuffle off", Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(context, "shuffle on", Toast.LENGTH_LONG)
							.show();
				}
				// Persists the checked state, which buttonSetting reads back under
				// "shuffle_playlist".
				editor.putBoolean("shuffle_playlist", isChecked);
				editor.commit();
			}
		});

		fullmusicSeekBar.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Returning false leaves the event to the SeekBar, so dragging still works and
				// onProgressChanged still fires with fromUser set.
				seekTouch = true;
				return false;
			}
		});

		fullmusicSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					// The bar counts whole seconds, so the player gets milliseconds: progress 75
					// seeks to 75000 ms. Changes made by the refresh loop's setProgress are not
					// fromUser and do not seek, even when the finger's last event set seekTouch
					// again, which stops the bar from fighting the playback position.
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// only seek the player when the user touched the bar
						if (seekTouch != false && fromUser
								&& ((Welcome) context).pservice != null) {

							((Welcome) context).pservice.mp
									.seekTo(progress * 1000);
							// Cleared so that further progress changes from the same gesture do
							// not seek again until a new touch event sets the flag.
							seekTouch = false;
						}

					}
				});

		volumeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The views are looked up on every tap, and volumeControlSeek stays null until the
				// first tap.
				volumeControlDialog = (RelativeLayout) view
						.findViewById(R.id.volume_cotrol_dialog);

				volumeControlSeek = (VerticalSeekBar) view
						.findViewById(R.id.volume_controlseek);
				if (volumeControlDialog.getVisibility() == View.GONE) {
					volumeControlDialog.setVisibility(View.VISIBLE);
				} else {
					volumeControlDialog.setVisibility(View.GONE);
				}
				((Welcome) getActivity())
						.changeThemeOfSeekBar(volumeControlSeek);
				// The range and position are re-read from STREAM_MUSIC on each tap, so changes
				// made with the hardware keys show up the next time the dialog opens.
				volumeControlSeek
						.setMax(audioManager
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
				volumeControlSeek.setProgress(audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC));
				volumeControlSeek
						.setOnSeekBarChangeListener(seekChangeListener);

				final RelativeLayout otherThanVolume = (RelativeLayout) view
						.findViewById(R.id.otherthanvolume);
				// A tap on the surrounding area hides the dialog; the volume button toggles it.
				otherThanVolume.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						volumeControlDialog.setVisibility(View.GONE);
					}
				});
			}
		});
		audioButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The now-playing screen is closed first so the audio screen is not hidden behind
				// it.
				if (((Welcome) getActivity()).isNowPlayingOpen) {
					((Welcome) getActivity()).closeFullScreenFragment();
				}
				Fragment fragment = getFragmentManager().findFragmentByTag(
						"audio_fragment_tag");
				// The audio fragment owned by the settings fragment is added under its tag only
				// the first time; later taps show the instance already in the manager instead of
				// adding a second one.
				if (fragment == null) {
					getFragmentManager()
							.beginTransaction()
							.setCustomAnimations(0, android.R.animator.fade_out)
							.add(R.id.layout_gridview,
									((Welcome) getActivity()).settingFragment.audioFragment,
									"audio_fragment_tag").addToBackStack(null)
							.commit();
				} else {
					getFragmentManager().beginTransaction().show(fragment).commit();
				}
			}
		});
		
		menuOptionButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((Welcome) getActivity()).isNowPlayingOpen) {
					((Welcome) getActivity()).closeFullScreenFragment();
				}
				Fragment fragment = getFragmentManager().findFragmentByTag(
						"setting_fragment_tag");
				// Same add-once-then-show pattern as the audio button, but for the settings
				// fragment itself.
				if (fragment == null) {
					
					getFragmentManager()
							.beginTransaction()
							.setCustomAnimations(0, android.R.animator.fade_out)
							.add(R.id.layout_gridview,
									((Welcome) getActivity()).settingFragment,
									"setting_fragment_tag").addToBackStack(null)
							.commit();
				} else {
					getFragmentManager().beginTransaction().show(fragment).commit();
				}
			}
		});
		
		
		ImageButton slideDown = (ImageButton) view
				.findViewById(R.id.slide_down);
		slideDown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((Welcome) context).isNowPlayingOpen = false;
				((Welcome) context).frameLayout.startAnimation(AnimationUtils
						.loadAnimation(context, R.anim.slide_out_down));

				// The fragment the activity reports must implement SongChangeListener, or the cast
				// fails; it is told to refresh for the song that was playing here.
				if (((Welcome) context).getFragment() != null) {
					SongChangeListener listener = ((SongChangeListener) ((Welcome) context)
							.getFragment());
					listener.onSongChange();
				}
				((Welcome) context).frameLayout.postDelayed(new Runnable() {

					// The frame is hidden 500 ms later, after the slide-out animation has had time
					// to play.
					@Override
					public void run() {
						((Welcome) context).frameLayout
								.setVisibility(View.GONE);

					}
				}, 500);

			}
		});

		playPause.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A missing service or player throws here, and the toast reports it as no song
				// being available.
				try {
					if (((Welcome) context).pservice.mp.isPlaying()) {
						((Welcome) context).pservice.OnPause();
					} else {
						((Welcome) context).pservice.onPlay();
					}
				} catch (Exception e) {
					Toast.makeText(getActivity(), "No song Available",Toast.LENGTH_LONG).show();
				}
			}
		});
		nextPlay = (ImageButton) view.findViewById(R.id.next);
		previousPlay = (ImageButton) view.findViewById(R.id.previos);
		
		nextPlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A missing service throws here and is reported with the same toast.
				try {
					((Welcome) context).pservice.nextSong();
				} catch (Exception e) {
					Toast.makeText(getActivity(), "No song Available",Toast.LENGTH_LONG).show();
				}
			}
		});

		previousPlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same guard as next: a missing service shows the toast instead of crashing.
				try{
				((Welcome) context).pservice.prevSong();
				}catch(Exception e){
					Toast.makeText(getActivity(), "No song Available",Toast.LENGTH_LONG).show();	
				}
			}
		});
		((Welcome) getActivity()).changeThemeOfFullShuffle(shuffle);
		((Welcome) getActivity()).changeThemeOfFullPlayPause(playPause);
		return view;
	}

	/**
	 * Reapplies the activity's theme to every control on each resume, so theme changes made on
	 * other screens appear when returning here.
	 */
	@Override
	public void onResume() {
		super.onResume();

		((Welcome) getActivity()).changeThemeOfRelative(topRelative);
		((Welcome) getActivity()).changeThemeOfTextView(songArtist);
		((Welcome) getActivity()).changeThemeOfTextView(songName);
		((Welcome) getActivity()).changeThemeOfTextView(timeCompleted);
		((Welcome) getActivity()).changeThemeOfTextView(timeFilled);
		((Welcome) getActivity()).changeThemeOfSeekBar(fullmusicSeekBar);
		((Welcome) getActivity()).changeThemeOfFullPlayPause(playPause);
		((Welcome) getActivity()).changeThemeOfFullShuffle(shuffle);
		((Welcome) getActivity()).changeThemeOfFullRepeat(repeat);
		((Welcome) getActivity()).changeThemeOfFullNext(nextPlay);
		((Welcome) getActivity()).changeThemeOfFullPrev(previousPlay);
		adap.changeFavTheme(flipview);
		fullmusicSeekBar.refreshDrawableState();

		
	}

	@Override
	public void onDestroy() {
		// The refresh loop posts itself again each second, so it is removed with the fragment.
		handler.removeCallbacks(run);
		super.onDestroy();
	}

	/**
	 * Shared by the volume slider. Because its max is the stream's maximum index, progress maps
	 * directly to a volume index. The flag value 0 asks for no system volume UI.
	 */
	SeekBar.OnSeekBarChangeListener seekChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// The switch on the view id keeps this listener to the volume bar even if it is
			// attached elsewhere.
			switch (seekBar.getId()) {
			case R.id.volume_controlseek:
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						progress, 0);
			}
		}
	};

	

	/**
	 * Keeps the play button and the refresh loop in step with playback: playing checks the button
	 * and starts the loop, pausing unchecks it and cancels any pending tick.
	 */
	public void onPauseStateChanged(boolean isPlaying) {
		if (isPlaying) {
			playPause.setChecked(true);
			updateSeek();
		} else {
			playPause.setChecked(false);
			handler.removeCallbacks(run);
			Log.i("on", "progress " + fullmusicSeekBar.getProgress());

		}

	}

	/**
	 * One tick of the refresh loop. It sets the bar to the player position in seconds, formats the
	 * elapsed text from that progress, and reposts itself for 1000 ms later. The repost is the
	 * last step inside the try, so any exception, such as a missing service, ends the loop quietly
	 * until updateSeek is called again.
	 */
	Runnable run = new Runnable() {

		@Override
		public void run() {
			{
				try {
					fullmusicSeekBar
							.setProgress((((Welcome) context).pservice.mp.getCurrentPosition() / 1000));
					fullmusicSeekBar.postInvalidate();
					// The text is built from the bar's rounded progress rather than from the raw
					// position, so 65999 ms becomes 65 s, shown as "1 : 5".
					String lefttime = String.format("%d : %d", TimeUnit.MILLISECONDS
							.toMinutes((long) (fullmusicSeekBar.getProgress() * 1000)), TimeUnit.MILLISECONDS
							.toSeconds((long) (fullmusicSeekBar.getProgress() * 1000))
							- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
									.toMinutes((long) (fullmusicSeekBar
											.getProgress() * 1000))));
					timeFilled.setText(lefttime);
					handler.postDelayed(run, 1000);
				} catch (Exception e) {
				}
			}
		}
	};

	/**
	 * A zero delay runs the first tick on the handler's next pass instead of waiting a second.
	 */
	private void updateSeek() {
		handler.postDelayed(run, 0);
	}

	/**
	 * Called when the song changes; buttonSetting redraws the title, artist, favourite toggle,
	 * cover and times.
	 */
	@Override
	public void onSongChange() {
		Log.i("flip", "onsongchange");
		buttonSetting();
	}

}
