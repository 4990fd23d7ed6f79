/*
 * Runs the music player's main screen: it keeps a song database in step with the device media
 * store, hosts a main song page and a slide-up now-playing panel, and relays playback events from
 * a bound playback service to whichever fragments are on screen. onCreate opens the database
 * before anything else. On the first run it imports every device song in the background and only
 * then starts the service and adds the main page; on later runs it adds the fragments at once and
 * imports only songs added since the stored timestamp. Shared state is the current song name and
 * path, its cover bitmap, the service reference and one preferences file, read by many methods.
 * Two receivers built in onCreate are registered only between onResume and onPause. A family of
 * theme helpers maps a stored colour resource id to matching drawables.
 */
package com.prividex.music.equalizer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.music.flip.database.MySQLiteHelper;
import com.music.flip.database.SongDataSource;
import com.music.flip.fragments.CustomArrayAdapter;
import com.music.flip.fragments.CustomFragment;
import com.music.flip.fragments.FullScreenFragment;
import com.music.flip.fragments.SettingFragment;
import com.music.flip.interfaces.SongChangeListener;
import com.music.flip.subfragments.ListViewAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Welcome extends AdWrapper implements
		FragmentManager.OnBackStackChangedListener {
	/**
	 * Filled synchronously in onCreate and refilled on a background thread by addAllArtist; every
	 * entry is tagged PLAYLIST_ALL_SONGS with favourite and count zero.
	 */
	public List<Song> allSongsPlaylist;
	/**
	 * Built in onCreate but registered only in onResume and unregistered in onPause, so broadcasts
	 * sent while the screen is paused reach neither receiver.
	 */
	private BroadcastReceiver myreceiver, pausereceiver;
	/**
	 * The page that search text and playback events are forwarded to; null until setFragment is
	 * called, and each forward checks for null first. Song-change forwards cast it to
	 * SongChangeListener, so any page set here must implement that interface.
	 */
	public CustomFragment fragment;
	/**
	 * Opened in onCreate before super.onCreate and closed in onDestroy; background tasks in this
	 * class also read and write through it.
	 */
	public SongDataSource songDataSource;
	MySQLiteHelper dbHelper;
	/**
	 * One retriever shared by the song-change receiver, getCurrentBitmap and getBitmap; each use
	 * sets a new data source before reading, and onDestroy releases it.
	 */
	MediaMetadataRetriever mmr;
	/**
	 * Both point at the private preferences file "setting"; the single editor is reused and
	 * committed after each group of puts.
	 */
	public SharedPreferences sharedread;
	public SharedPreferences.Editor editor;
	/**
	 * Playlist name under which every device song is stored in the database;
	 * scanSdCardForExistingFiles reads this playlist back to find missing files.
	 */
	public static final String PLAYLIST_ALL_SONGS = "playlist_all_songs";
	/**
	 * Preference key holding one of REPEAT_LIST, REPEAT_CURRENT_SONG or REPEAT_OFF;
	 * changeThemeOfFullRepeat defaults it to REPEAT_LIST.
	 */
	public static final String REPEAT_PLAYLIST = "repeat_playlist";

	public static final String MEDIA_PRESET = "media_preset";
	public static final String MEDIA_BASS = "media_bass";

	public static final String SHAKE_SENSITIVITY = "shake_sensitivity";
	public static final String CLOSE_MUSIC_PLAYER_TIMER = "close_music_player_timer";
	public static final String SHUFFLE_PLAYLIST = "shuffle_playlist";
	public static final String CHECK_FOR_SHAKE_TOGGLE = "check_for_shake_toggle";

	/**
	 * Tag used both when adding or replacing the now-playing fragment and when looking it up, so
	 * the lookups in the receivers, closeFullScreenFragment and onBackPressed find whichever
	 * instance was attached last.
	 */
	public static final String FULL_SCREEN_FRAGMENT_TAG = "full_screen_fragment_tag";
	/**
	 * Zero means the first full import has not been started; onCreate sets it to 1 right after
	 * starting addAllArtist, before that task finishes.
	 */
	public static final String COUNT_TO_CREATE_DATABASE = "count_to_create";
	/**
	 * Epoch seconds stored as an int; getRecentlyAddedSongs imports only media rows whose
	 * date_added is greater than this value.
	 */
	public static final String LAST_ADDED_DATE = "last_added_date";

	/**
	 * Values 1 to 3 are what REPEAT_PLAYLIST stores and what changeThemeOfFullRepeat switches on.
	 */
	public static final int REPEAT_LIST = 1;
	public static final int REPEAT_CURRENT_SONG = 2;
	public static final int REPEAT_OFF = 3;

	/**
	 * Restored from preferences in onCreate and overwritten by each song-change broadcast;
	 * openFullScreenFragment looks the current song up in the database by this path.
	 */
	public String current_playing_song, current_Playling_song_path;
	/**
	 * Embedded artwork of the playing song decoded by the song-change receiver; set to null when
	 * the file has no embedded picture.
	 */
	public Bitmap cover;
	/**
	 * Static reference to the most recently created instance, so destroyApp can finish it from a
	 * static context.
	 */
	static Activity activity;
	Intent serviceintent;
	FullScreenFragment fullScreenFragment;
	public SettingFragment settingFragment;
	MyServiceConnection conn;
	/**
	 * Null until onServiceConnected runs; playOnly, playNextSong and addToQueueSong check it
	 * before touching the queue.
	 */
	public PlaySongService pservice;
	public FrameLayout frameLayout;
	/**
	 * True from openFullScreenFragment showing the panel until closeFullScreenFragment hides it;
	 * onBackPressed uses it with the fragment's visibility to decide between closing the panel and
	 * finishing.
	 */
	public boolean isNowPlayingOpen = false;
	/**
	 * Taken from RetainCache when one is retained, so a re-created activity reuses the existing
	 * cache instead of building a new one.
	 */
	public Cache mCache;
	BitmapFactory.Options bfo;
	/**
	 * Display size in pixels read once in onCreate; used only to size the cache.
	 */
	int width, height;
	/**
	 * Overlay with a spinning image shown while addAllArtist or scanSdCardForExistingFiles runs.
	 */
	public FrameLayout loadingFrame;
	ImageView loadingBar;
	AudioManager audioManager;

	/**
	 * Builds all shared state in order: database, preferences, views and search box, device song
	 * list, cache, then either the first-run import or the normal start with fragments and
	 * service. Afterwards it restores the last song and builds the two receivers, which are not
	 * registered until onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Open before super.onCreate: there the system re-creates the screens a rotation or a
		// process restore left, and their onCreate reads the songs.
		songDataSource = new SongDataSource(this);
		dbHelper = new MySQLiteHelper(getBaseContext());
		// A failed open is only printed; the rest of onCreate and later queries still use the data
		// source.
		try {
			songDataSource.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		loadAdmobInterstitial();
		setAdmobInterstitialListenerWithDefaultAd();
		// Stored for destroyApp; a newer instance replaces an older one.
		activity = this;

		sharedread = getSharedPreferences("setting", MODE_PRIVATE);
		editor = sharedread.edit();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mmr = new MediaMetadataRetriever();
		bfo = new BitmapFactory.Options();
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();
		loadingFrame = (FrameLayout) findViewById(R.id.loading_frame);
		loadingBar = (ImageView) findViewById(R.id.for_loading_bar);
		((EditText) findViewById(R.id.search_edittext)).addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (getFragment() != null) {
					getFragment().changeSongsList(s, start, before, count, s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Runs the media store query on the main thread before the screen shows.
		allSongsPlaylist = getAllSongsFromDevice();
		conn = new MyServiceConnection();
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Memory class is in megabytes; e.g. a class of 64 gives 64 × 1,048,576 = 67,108,864
		// bytes, and cacheSize is one eighth, 8,388,608 bytes.
		int memoryClassBytes = am.getMemoryClass() * 1024 * 1024;

		int cacheSize = memoryClassBytes / 8;
		RetainCache mRetainCache = RetainCache.getOrCreateRetainableCache();
		mCache = mRetainCache.mRetainedCache;
		// The last two arguments scale with the screen, e.g. a 1080 × 1920 display passes 216 and
		// 240.
		if (mCache == null) {
			mCache = new Cache(this, cacheSize, 300, 300, width / 5,
					height / 8);
			mRetainCache.mRetainedCache = mCache;
		}
		// First run: addAllArtist imports songs in the background and itself starts and binds the
		// service and adds the main page when done, so nothing here does that.
		if (sharedread.getInt(COUNT_TO_CREATE_DATABASE, 0) == 0) {
			addAllArtist();
			editor.putInt(COUNT_TO_CREATE_DATABASE, 1);
			editor.commit();
		} else {

			// Later runs add the main page into layout_gridview and the now-playing fragment into
			// its own frame right away.
			mainFragment = new MainActivity();
			getFragmentManager().beginTransaction()
					.setCustomAnimations(android.R.animator.fade_in, R.anim.zoom_in).add(R.id.layout_gridview, mainFragment, "main")
					.commit();

			// This instance is later replaced by onServiceConnected with a new one under the same
			// tag, which is why the receivers look the fragment up by tag.
			fullScreenFragment = new FullScreenFragment(Welcome.this);
			frameLayout = (FrameLayout) findViewById(R.id.fragmentview_fullscreen);
			getFragmentManager().beginTransaction()
					.add(R.id.fragmentview_fullscreen, fullScreenFragment, Welcome.FULL_SCREEN_FRAGMENT_TAG)
					.commit();


			// startService keeps the service running on its own; binding through the application
			// context attaches the connection to the application rather than to this activity.
			serviceintent = new Intent(getApplicationContext(),
					PlaySongService.class);
			startService(serviceintent);
			getApplicationContext().bindService(serviceintent, conn,
					Context.BIND_AUTO_CREATE);
			// Return value is not used; the call inserts songs added since LAST_ADDED_DATE into
			// the database and moves that stamp to now.
			getRecentlyAddedSongs();
		}
		// Both stay null when nothing was stored yet.
		current_playing_song = sharedread.getString("current_song_name", null);
		current_Playling_song_path = sharedread.getString("current_song_path",
				null);
		// Dispatches on the "intent_for" extra: a song change updates state, lists, cover and
		// panels; a destroy request finishes the activity; the invite value is accepted and does
		// nothing.
		myreceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d("bun", "received");
				Bundle bundle = intent.getExtras();
				if (bundle != null
						&& bundle.getString("intent_for").equals(
								"intent_action_for_song")) {
					if (bundle != null) {

						Log.d("bun", "bundle not null name "
								+ bundle.getString("current_song_name"));
						// Only the path is persisted here; the current song name is kept in the
						// field only.
						editor.putString("current_song_path",
								bundle.getString("current_song_path"));
						editor.commit();
						bundle.getString("media_time");
						current_playing_song = bundle
								.getString("current_song_name");
						current_Playling_song_path = bundle
								.getString("current_song_path");
						// Each link is checked because the main page, its adapter, its song page
						// and that page's list adapter may not exist yet when a broadcast arrives.
						if (mainFragment != null
								&& mainFragment.songsBaseAdapter != null
								&& mainFragment.songsBaseAdapter.songFragment != null
								&& mainFragment.songsBaseAdapter.songFragment.listadapter != null) {
							mainFragment.songsBaseAdapter.songFragment.listadapter
									.notifyDataSetChanged();
						}
						// Decodes the embedded picture with the shared options; both the with-art
						// and no-art paths notify the panel. If the file can't be read, a toast is
						// shown and the panel is not notified from this block.
						if (current_Playling_song_path != null) {
							try {
								mmr.setDataSource(getApplicationContext(),
										Uri.parse(current_Playling_song_path));
								byte[] albumeArt = mmr.getEmbeddedPicture();
								if (albumeArt != null) {
									cover = BitmapFactory
											.decodeByteArray(albumeArt, 0,
													albumeArt.length, bfo);
									if (fullScreenFragment != null) {
										fullScreenFragment.onSongChange();

									}

								} else {
									cover = null;
									if (fullScreenFragment != null) {
										fullScreenFragment.onSongChange();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(Welcome.this,
										"Song doesnot exists", Toast.LENGTH_LONG)
										.show();
							}
						}
						// The active page is notified whatever happened with the cover.
						if (getFragment() != null) {
							((SongChangeListener) getFragment())
									.onSongChange();
						}

						// Uses the fragment attached under the tag, not the field, and refreshes
						// its current song from the database by path; its onSongChange runs only
						// while it is visible.
						FullScreenFragment f = (FullScreenFragment) getFragmentManager()
								.findFragmentByTag(Welcome.FULL_SCREEN_FRAGMENT_TAG);
						if (f != null) {
							f.currentSong = songDataSource.getCurrentSong(bundle
									.getString("current_song_path"));
							if (f.isVisible()) {
								f.onSongChange();
							}
						}
					}

				}

				else if (bundle != null
						&& bundle.getString("intent_for").equals(
								"intent_action_destroy_app")) {
					finish();
				}

				else if (bundle != null
						&& bundle.getString("intent_for").equals(
								"intent_to_show_invite_frnds")) {
				}

			}
		};

		// Reads the "playing" extra, treating a missing value as paused, and passes the state to
		// the visible now-playing panel, the active page and the song list adapter, which stops
		// its animation on pause and shows it at index 0 on play.
		pausereceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Boolean isPlaying = intent.getBooleanExtra(
						"playing", false);
				FullScreenFragment f = (FullScreenFragment) getFragmentManager()
						.findFragmentByTag(Welcome.FULL_SCREEN_FRAGMENT_TAG);
				if (f != null) {
					if (f.isVisible()) {
						f.onPauseStateChanged(isPlaying);
					}
				}

				if (getFragment() != null) {
					if (isPlaying) {

						getFragment().pauseStateChanged(true);
					} else {
						getFragment().pauseStateChanged(false);
					}
				}
				if (mainFragment != null
						&& mainFragment.songsBaseAdapter != null
						&& mainFragment.songsBaseAdapter.songFragment != null
						&& mainFragment.songsBaseAdapter.songFragment.listadapter != null) {

					if (!isPlaying) {
						mainFragment.songsBaseAdapter.songFragment.listadapter.removeAnim();
					} else {
						mainFragment.songsBaseAdapter.songFragment.listadapter.showAnim(0);
					}
				}
			}
		};

		// Created last; onDestroy releases the bass boost and reverb held by its audio fragment.
		settingFragment = new SettingFragment(Welcome.this);

	}

	/**
	 * Returns the song's embedded artwork, or the default_cover resource when the file has none;
	 * any exception, such as an unreadable path, yields null.
	 */
	public Bitmap getCurrentBitmap(String songpath) {
		try {
			Bitmap songImage = null;
			Log.i("tick", "songpath is " + songpath);
			mmr.setDataSource(Welcome.this, Uri.parse(songpath));
			byte[] albumeArt = mmr.getEmbeddedPicture();
			if (albumeArt != null) {
				songImage = BitmapFactory.decodeByteArray(albumeArt, 0,
						albumeArt.length, bfo);

				// If decodeByteArray returns null, this log line throws and the method returns
				// null through the catch.
				Log.i("check", "when bitmap if hei " + songImage.getHeight()
						+ " width " + songImage.getWidth());
			} else {

				songImage = BitmapFactory.decodeResource(getResources(),
						R.drawable.default_cover);
				Log.i("check", "when bitmap else hei " + songImage.getHeight()
						+ " width " + songImage.getWidth());

			}
			return songImage;
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			return null;
		}

	}

	public void onBackStackChanged() {

	}

	/**
	 * First-run import. The spinner starts on the main thread; the background step reloads device
	 * songs and inserts each into the database; the final step on the main thread starts and binds
	 * the service, adds the main page and hides the spinner, so the page is built only after the
	 * rows exist.
	 */
	public void addAllArtist() {

		final Animation anim = AnimationUtils.loadAnimation(Welcome.this,
				R.anim.rotateanim);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				loadingFrame.setVisibility(View.VISIBLE);
				loadingBar.startAnimation(anim);
			}

			@Override
			protected Void doInBackground(Void... params) {
				allSongsPlaylist = getAllSongsFromDevice();
				for (int i = 0; i < allSongsPlaylist.size(); i++) {
					// The flag is written only after the loop, so within one run every song is
					// inserted; once it is 1, later calls insert nothing.
					if (sharedread.getInt("add_first_time", 0) == 0) {
						// The folder argument is the parent directory's name, e.g.
						// Music/Rock/a.mp3 gives Rock.
						songDataSource.createSong(Welcome.PLAYLIST_ALL_SONGS,
								allSongsPlaylist.get(i).getSongname(),
								allSongsPlaylist.get(i).getSongpath(),
								allSongsPlaylist.get(i).getDuration(),
								allSongsPlaylist.get(i).getArtist_album(),
								allSongsPlaylist.get(i).getAlbum_name(),
								new File(allSongsPlaylist.get(i).getSongpath())
										.getParentFile().getName(), 0,
								allSongsPlaylist.get(i).getCount());
					}

				}

				// The stamp is now in seconds narrowed to int, which holds values up to
				// 2,147,483,647.
				editor.putInt("add_first_time", 1);
				editor.commit();
				editor.putInt(
						LAST_ADDED_DATE,
						Long.valueOf(System.currentTimeMillis() / 1000)
								.intValue());
				editor.commit();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// A local intent is built here; the serviceintent field stays null on the first
				// run.
				Intent serviceintent = new Intent(getApplicationContext(),
						PlaySongService.class);
				startService(serviceintent);
				getApplicationContext().bindService(serviceintent, conn,
						Context.BIND_AUTO_CREATE);
				mainFragment = new MainActivity();
				// commitAllowingStateLoss because onPostExecute can run after the activity saved
				// its state, when a plain commit throws IllegalStateException.
				getFragmentManager().beginTransaction()
						.setCustomAnimations(android.R.animator.fade_in, R.anim.zoom_in).add(R.id.layout_gridview, mainFragment, "main")
						.commitAllowingStateLoss();

				loadingFrame.setVisibility(View.GONE);
				anim.cancel();
			};
		}.execute();
	}

	/**
	 * Lists every media store row whose IS_MUSIC is non-zero, as Song objects with favourite and
	 * count zero; returns an empty list when the query gives no cursor.
	 */
	public List<Song> getAllSongsFromDevice() {

		List<Song> allsongs = new ArrayList<Song>();

		final String where = MediaStore.Audio.Media.IS_MUSIC + " != 0";

		final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		final String[] FIELDS = { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM };

		// managedQuery hands the cursor to the activity, which manages its lifecycle, so the
		// cursor is not closed here.
		Cursor cursor = managedQuery(uri, FIELDS, where, null, null);

		String song_name, song_path, album_name, artist_album, folder_name;
		long duration;
		int favourite;
		int count;

		if (cursor != null) {
			while (cursor.moveToNext()) {
				song_name = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.TITLE));
				song_path = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.DATA));

				artist_album = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.ARTIST));

				album_name = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.ALBUM));

				duration = cursor.getLong(cursor
						.getColumnIndex(MediaStore.Audio.Media.DURATION));

				File f = new File(cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.DATA)));
				// Folder name is the last directory of the file path, e.g. Music/Rock/a.mp3 gives
				// Rock.
				folder_name = f.getParentFile().getName();
				favourite = 0;
				count = 0;

				allsongs.add(new Song(song_name, song_path, PLAYLIST_ALL_SONGS,
						duration, artist_album, album_name, folder_name,
						favourite, count));
			}
			return allsongs;
		} else {
			return allsongs;
		}
	}

	/**
	 * Like getCurrentBitmap but without a default image: null means either no embedded art or a
	 * failure, and callers cannot tell which.
	 */
	public Bitmap getBitmap(String songpath, int width) {
		try {
			Bitmap songImage = null;

			mmr.setDataSource(getApplicationContext(), Uri.parse(songpath));
			byte[] albumeArt = mmr.getEmbeddedPicture();

			if (albumeArt != null) {
				songImage = BitmapFactory.decodeByteArray(albumeArt, 0,
						albumeArt.length, bfo);

			}
			return songImage;
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * Finishes the last instance stored in the static field; does nothing before any instance was
	 * created.
	 */
	public static void destroyApp() {
		if (activity != null) {
			activity.finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The song-change receiver listens on the app's package name as its action, the pause
		// receiver on "intent_action_pause".
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.prividex.music.equalizer");
		registerReceiver(myreceiver, filter);

		IntentFilter filterforPause = new IntentFilter();
		filterforPause.addAction("intent_action_pause");
		registerReceiver(pausereceiver, filterforPause);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Unregistering a receiver that is not registered throws; the catch swallows that, and a
		// throw on the first call also skips the second.
		try {
			unregisterReceiver(myreceiver);
			unregisterReceiver(pausereceiver);
		} catch (Exception e) {

		}

	}

	/**
	 * Saves the service's queue index and position, releases effects, unregisters and unbinds
	 * inside one try; the first failure, such as pservice still null, silently skips every later
	 * step in that block. The database close sits outside the try so it runs regardless, before
	 * super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		try {
			mmr.release();
			Log.i("decstroy",
					"decstroy of activity current " + pservice.current_index);
			// Stored under "current_song_index" and "current_song_duration", the latter being the
			// position from getCurrentPosition in milliseconds.
			editor.putInt("current_song_index", pservice.current_index);
			editor.putLong("current_song_duration",
					pservice.mp.getCurrentPosition());
			editor.commit();

			settingFragment.audioFragment.bassBoost.release();
			settingFragment.audioFragment.mReverb.release();
			unregisterReceiver(pausereceiver);
			unbindService(conn);
			unregisterReceiver(myreceiver);
		} catch (Exception e) {

		}

		songDataSource.close();

		super.onDestroy();
	}

	/**
	 * Page that the search box and both receivers forward to; setFragment replaces it.
	 */
	public CustomFragment getFragment() {
		return fragment;
	}

	public void setFragment(CustomFragment f) {
		fragment = f;
	}

	/**
	 * Receives the service from its LocalBinder, then replaces the now-playing fragment with a
	 * fresh instance under the same tag. The formatting work that follows runs inside a try whose
	 * exceptions are swallowed.
	 */
	class MyServiceConnection implements ServiceConnection {

		public void onServiceConnected(ComponentName cn, IBinder binder) {
			PlaySongService.LocalBinder localbinder = (PlaySongService.LocalBinder) binder;
			pservice = localbinder.getService();
			Log.i("size ", "on service connected " + pservice);

			if (pservice != null) {
				fullScreenFragment = new FullScreenFragment(Welcome.this);
				frameLayout = (FrameLayout) findViewById(R.id.fragmentview_fullscreen);
				getFragmentManager().beginTransaction()
						.replace(R.id.fragmentview_fullscreen, fullScreenFragment, Welcome.FULL_SCREEN_FRAGMENT_TAG)
						.commitAllowingStateLoss();
				try {
					if (pservice.mp.isPlaying()) {
						Log.i("ser", "songs playing in oncreate");
						String formattedDuration = null;
						// Minutes and leftover seconds; e.g. 245,000 ms gives 4 minutes and 245 −
						// 240 = 5 seconds, formatted "4 : 5" without zero padding.
						long dur = TimeUnit.MILLISECONDS
								.toMinutes(pservice.mp.getDuration());
						long dur2 = TimeUnit.MILLISECONDS
								.toSeconds(pservice.mp.getDuration())
								- TimeUnit.MINUTES
										.toSeconds(TimeUnit.MILLISECONDS
												.toMinutes(pservice.mp
														.getDuration()));
						formattedDuration = String.format("%d : %d", dur, dur2);

					} else {
						if (pservice.notificationExists()) {
							Log.i("ser",
									"songs not playing in oncreate and noti exists");
							String formattedDuration = null;
							long dur = TimeUnit.MILLISECONDS
									.toMinutes(pservice.mp.getDuration());
							long dur2 = TimeUnit.MILLISECONDS
									.toSeconds(pservice.mp.getDuration())
									- TimeUnit.MINUTES
											.toSeconds(TimeUnit.MILLISECONDS
													.toMinutes(pservice.mp
															.getDuration()));
							formattedDuration = String.format("%d : %d", dur,
									dur2);

							String formattedCurrent = null;
							long cur = TimeUnit.MILLISECONDS
									.toMinutes(pservice.mp
											.getCurrentPosition());
							long cur2 = TimeUnit.MILLISECONDS
									.toSeconds(pservice.mp.getCurrentPosition())
									- TimeUnit.MINUTES
											.toSeconds(TimeUnit.MILLISECONDS
													.toMinutes(pservice.mp
															.getCurrentPosition()));
							formattedCurrent = String.format("%d : %d", cur,
									cur2);

						}
					}
				} catch (Exception e) {
				}
			}
		}

		/**
		 * Nothing is reset, so pservice keeps its last reference after a disconnect.
		 */
		public void onServiceDisconnected(ComponentName cn) {

		}
	}

	/**
	 * Added under tag "main" in layout_gridview; replaced by addAllArtist and
	 * scanSdCardForExistingFiles.
	 */
	MainActivity mainFragment;

	/**
	 * Expects frameLayout and fullScreenFragment to be set, which happens in onCreate's
	 * non-first-run branch or in onServiceConnected. When the panel is hidden it slides it in,
	 * sets the flag, reloads the current song by path, refreshes buttons and the playing list;
	 * when already visible it only reloads the song and buttons.
	 */
	public void openFullScreenFragment() {

		if (frameLayout.getVisibility() != View.VISIBLE) {
			isNowPlayingOpen = true;
			frameLayout.setVisibility(View.VISIBLE);

			frameLayout
					.startAnimation(AnimationUtils.loadAnimation(this,
							R.anim.slide_in_up));
			fullScreenFragment.currentSong = songDataSource
					.getCurrentSong(current_Playling_song_path);
			fullScreenFragment.buttonSetting();
			fullScreenFragment.adap.notifyPlayingList();

		} else {
			fullScreenFragment.currentSong = songDataSource
					.getCurrentSong(current_Playling_song_path);
			fullScreenFragment.buttonSetting();
		}
	}

	/**
	 * Expects the tagged fragment to exist. Acts only when that fragment is visible and the flag
	 * is set: it starts the slide-out, notifies the active page, and hides the frame after 500 ms
	 * so the animation can play before the view goes.
	 */
	public void closeFullScreenFragment() {
		FullScreenFragment f = (FullScreenFragment) getFragmentManager()
				.findFragmentByTag(Welcome.FULL_SCREEN_FRAGMENT_TAG);
		if (f.isVisible() && isNowPlayingOpen) {
			isNowPlayingOpen = false;
			frameLayout.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_down));
			if (getFragment() != null) {
				((SongChangeListener) getFragment()).onSongChange();
			}
			frameLayout.postDelayed(new Runnable() {

				@Override
				public void run() {

					frameLayout.setVisibility(View.GONE);

				}
			}, 500);
		}
	}

	/**
	 * Volume keys also step the panel's seek bar by one, ignoring errors when the panel or bar
	 * isn't ready. The event is then passed to super, so handling continues as usual.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			try {
				fullScreenFragment.volumeControlSeek
						.setProgress(fullScreenFragment.volumeControlSeek
								.getProgress() + 1);
			} catch (Exception e) {
			}

			// When preference safe_ear_disable is true and volume exceeds max − 5, volume is
			// clamped there; e.g. max 15 gives a limit of 10, so volume 11 is set to 10 and a
			// dialog appears.
			if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > (audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - 5)
					&& sharedread.getBoolean("safe_ear_disable", false)) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						audioManager
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - 5,
						0);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Ear safe Mode is Enabled");
				builder.setTitle("High Volume");
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();

			}
			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			try {
				fullScreenFragment.volumeControlSeek
						.setProgress(fullScreenFragment.volumeControlSeek
								.getProgress() - 1);
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The array order must match the switch below: 0 play, 1 play next, 2 queue, 3 delete, 4 add
	 * to playlist, 5 ringtone, 6 details.
	 */
	public void showOptionsDialog(final Song song,
			final CustomArrayAdapter adapter, final int position) {
		final String[] dialoglist = { "Play", "Play Next", "Add To Queue",
				"Delete", "Add To Playlist", "Set As Ringtone", "Details" };

		AlertDialog.Builder builder = new AlertDialog.Builder(Welcome.this);

		builder.setItems(dialoglist, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {

				case 0:
					playOnly(song);
					break;

				case 1:
					playNextSong(song);
					break;

				case 2:
					addToQueueSong(song);
					break;

				case 3:
					// Delete removes every database row with this path, whatever its playlist,
					// then the file, then the media store entry, then the adapter item. The rows
					// and media entry are removed even when f.delete returns false; that result is
					// only logged.
					final File f = new File(song.getSongpath());
					// get items from db
					List<Song> songsNotExists = songDataSource
							.getNameItems("songpath", song.getSongpath());
					for (int j = 0; j < songsNotExists.size(); j++) {
						songDataSource.deleteSong(songsNotExists.get(j));
					}
					boolean result = f.delete();
					Log.i("media ", "delete " + result);
					removeAllForPaths(new String[] { song.getSongpath() },
							Welcome.this);

					adapter.removeElement(position);
					adapter.notifyDataSetChanged();

					break;

				case 4:
					AlertDialog.Builder builder = new AlertDialog.Builder(
							Welcome.this);
					builder.setTitle("Add To Playlist");
					List<Song> songs = songDataSource.getAllSongs();
					// Sized at least 1 so the placeholder fits when the database has no rows; with
					// rows, one name per row is listed.
					final String[] playlist = new String[Math.max(songs.size(), 1)];
					for (int i = 0; i < songs.size(); i++) {
						playlist[i] = songs.get(i).getPlaylistname();

					}
					if (songs.isEmpty()) {
						playlist[0] = "No Playlist Available";
					}
					builder.setItems(playlist,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// "No Playlist Available" names no playlist to add to.
									if (songs.isEmpty())
										return;
									// Adds a copy of the song under the chosen name as a new
									// database row.
									songDataSource.createSong(
											playlist[which],
											song.getSongname(),
											song.getSongpath(),
											song.getDuration(),
											song.getArtist_album(),
											song.getAlbum_name(),
											song.getFolderName(),
											song.getFavourite(), song.getCount());
								}
							});

					builder.show();
					break;

				case 5:
					RingtoneManager.setActualDefaultRingtoneUri(getBaseContext(),
							RingtoneManager.TYPE_RINGTONE,
							Uri.parse(song.getSongpath()));
					break;

				case 6:

					// Detail list order follows the query's columns: 0 composer, 1 date added, 2
					// track, 3 year.
					List<String> detail = getSongDetails(song);
					Dialog dialog1 = new Dialog(Welcome.this);
					dialog1.setTitle("  " + "Details ");

					dialog1.setCanceledOnTouchOutside(false);
					dialog1.setContentView(R.layout.detail_layout);
					TextView length = (TextView) dialog1.findViewById(R.id.length);
					TextView title = (TextView) dialog1.findViewById(R.id.title);
					TextView artist = (TextView) dialog1.findViewById(R.id.artist);
					TextView album = (TextView) dialog1.findViewById(R.id.album);
					TextView composer = (TextView) dialog1.findViewById(R.id.composer);
					TextView track_number = (TextView) dialog1
							.findViewById(R.id.track_number);
					TextView date_added = (TextView) dialog1.findViewById(R.id.date_added);
					TextView year = (TextView) dialog1.findViewById(R.id.year);
					TextView location = (TextView) dialog1.findViewById(R.id.location);

					// Minutes and leftover seconds, e.g. 200,000 ms shows "3 : 20".
					length.setText(String.format(
							"%d : %d",
							TimeUnit.MILLISECONDS.toMinutes(song.getDuration()),
							TimeUnit.MILLISECONDS.toSeconds(song.getDuration())
									- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
											.toMinutes(song.getDuration()))));

					title.setText(song.getSongname());
					artist.setText(song.getArtist_album());
					album.setText(song.getAlbum_name());
					// The media store may no longer index the song, and then has no details.
					if (!detail.isEmpty()) {
						composer.setText(detail.get(0));
						track_number.setText(detail.get(2));
						year.setText(detail.get(3));
						SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");

						Calendar calendar = Calendar.getInstance();
						// date_added is in seconds, convert to milliseconds
						calendar.setTimeInMillis(Long.parseLong(detail.get(1)) * 1000L);
						date_added.setText(sdf.format(calendar.getTime()));
					}

					location.setText(song.getSongpath());
					dialog1.show();
					break;

				}

			}
		});

		builder.show();

	}

	/**
	 * Same menu and actions as showOptionsDialog, for a ListViewAdapter; only the delete step
	 * differs, removing the item by value through getItem(position).
	 */
	public void showOptionDialogForListView(final Song song,
			final ListViewAdapter adapter, final int position) {
		final String[] dialoglist = { "Play", "Play Next", "Add To Queue",
				"Delete", "Add To Playlist", "Set As Ringtone", "Details" };

		AlertDialog.Builder builder = new AlertDialog.Builder(Welcome.this);

		builder.setItems(dialoglist, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {

				case 0:
					playOnly(song);
					break;

				case 1:
					playNextSong(song);
					break;

				case 2:
					addToQueueSong(song);
					break;

				case 3:
					final File f = new File(song.getSongpath());
					// get items from db
					List<Song> songsNotExists = songDataSource
							.getNameItems("songpath", song.getSongpath());
					for (int j = 0; j < songsNotExists.size(); j++) {
						songDataSource.deleteSong(songsNotExists.get(j));
					}
					boolean result = f.delete();
					Log.i("media ", "delete " + result);
					removeAllForPaths(new String[] { song.getSongpath() },
							Welcome.this);

					adapter.remove(adapter.getItem(position));
					adapter.notifyDataSetChanged();

					break;

				case 4:
					AlertDialog.Builder builder = new AlertDialog.Builder(
							Welcome.this);
					builder.setTitle("Add To Playlist");
					List<Song> songs = songDataSource.getAllSongs();
					final String[] playlist = new String[Math.max(songs.size(), 1)];
					for (int i = 0; i < songs.size(); i++) {
						playlist[i] = songs.get(i).getPlaylistname();

					}
					if (songs.isEmpty()) {
						playlist[0] = "No Playlist Available";
					}
					builder.setItems(playlist,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// "No Playlist Available" names no playlist to add to.
									if (songs.isEmpty())
										return;
									songDataSource.createSong(
											playlist[which],
											song.getSongname(),
											song.getSongpath(),
											song.getDuration(),
											song.getArtist_album(),
											song.getAlbum_name(),
											song.getFolderName(),
											song.getFavourite(), song.getCount());
								}
							});

					builder.show();
					break;

				case 5:
					RingtoneManager.setActualDefaultRingtoneUri(getBaseContext(),
							RingtoneManager.TYPE_RINGTONE,
							Uri.parse(song.getSongpath()));
					break;

				case 6:

					List<String> detail = getSongDetails(song);
					Dialog dialog1 = new Dialog(Welcome.this);
					dialog1.setTitle("  " + "Details ");

					dialog1.setCanceledOnTouchOutside(false);
					dialog1.setContentView(R.layout.detail_layout);
					TextView length = (TextView) dialog1.findViewById(R.id.length);
					TextView title = (TextView) dialog1.findViewById(R.id.title);
					TextView artist = (TextView) dialog1.findViewById(R.id.artist);
					TextView album = (TextView) dialog1.findViewById(R.id.album);
					TextView composer = (TextView) dialog1.findViewById(R.id.composer);
					TextView track_number = (TextView) dialog1
							.findViewById(R.id.track_number);
					TextView date_added = (TextView) dialog1.findViewById(R.id.date_added);
					TextView year = (TextView) dialog1.findViewById(R.id.year);
					TextView location = (TextView) dialog1.findViewById(R.id.location);

					length.setText(String.format(
							"%d : %d",
							TimeUnit.MILLISECONDS.toMinutes(song.getDuration()),
							TimeUnit.MILLISECONDS.toSeconds(song.getDuration())
									- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
											.toMinutes(song.getDuration()))));

					title.setText(song.getSongname());
					artist.setText(song.getArtist_album());
					album.setText(song.getAlbum_name());
					// The media store may no longer index the song, and then has no details.
					if (!detail.isEmpty()) {
						composer.setText(detail.get(0));
						track_number.setText(detail.get(2));
						year.setText(detail.get(3));
						SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");

						Calendar calendar = Calendar.getInstance();
						// date_added is in seconds, convert to milliseconds
						calendar.setTimeInMillis(Long.parseLong(detail.get(1)) * 1000L);
						date_added.setText(sdf.format(calendar.getTime()));
					}

					location.setText(song.getSongpath());
					dialog1.show();
					break;

				}

			}
		});

		builder.show();

	}

	/**
	 * Selects media store rows whose DATA column equals the song path, adding five strings per row
	 * in the order of FIELDS; the duration and album columns are fetched but not added. Returns an
	 * empty list when nothing matches or the cursor is null.
	 */
	public List<String> getSongDetails(Song s) {

		List<String> songInfo = new ArrayList<String>();
		// Single quotes are doubled to keep the SQL literal closed, e.g. it's.mp3 becomes
		// 'it''s.mp3'.
		final String where = MediaStore.Audio.Media.DATA + " = '"
				+ s.getSongpath().replace("'", "''") + "'";

		final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		final String[] FIELDS = { MediaStore.Audio.Media.COMPOSER,
				MediaStore.Audio.Media.DATE_ADDED,
				MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.YEAR,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM };

		Cursor cursor = managedQuery(uri, FIELDS, where, null, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {

				songInfo.add(cursor.getString(0));
				songInfo.add(cursor.getString(1));
				songInfo.add(cursor.getString(2));
				songInfo.add(cursor.getString(3));
				songInfo.add(cursor.getString(4));
				Log.i("media", "detail composer" + cursor.getString(0)
						+ " ddate " + cursor.getString(1) + " track "
						+ cursor.getString(2) + " year " + cursor.getString(3));
			}
			return songInfo;
		} else {
			return songInfo;
		}

	}

	/**
	 * Asks before acting because OK replaces the service queue with this one song and plays it;
	 * with no bound service or queue, OK only dismisses the dialog.
	 */
	public void playOnly(final Song s) {
		AlertDialog.Builder builder = new AlertDialog.Builder(Welcome.this)
				.setTitle("Current Playlist")
				.setMessage("It will create new Queue of songs")
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (pservice != null && pservice.songsPathList != null) {
							pservice.songsPathList.clear();
							pservice.songsPathList.add(s);
							pservice.playOnly(s);
						}
						dialog.dismiss();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.show();
	}

	/**
	 * Inserts right after the current song, e.g. index 2 puts it at 3; List.add needs
	 * current_index + 1 to be at most the queue size.
	 */
	public void playNextSong(final Song s) {
		if (pservice != null)
			pservice.songsPathList.add(pservice.current_index + 1, s);
	}

	public void addToQueueSong(final Song s) {
		if (pservice != null)
			pservice.songsPathList.add(s);
	}

	/**
	 * Deletes the media store rows for the given file paths; null or empty input returns at once.
	 * The selection has one placeholder per path, e.g. two paths give "_data=? OR _data=?", and
	 * the paths are bound as arguments, so no quoting is needed. Each match is then deleted by its
	 * id URI.
	 */
	public static void removeAllForPaths(String[] paths, Context context) {
		final String[] FIELDS = { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, };

		if (paths == null || paths.length == 0)
			return;

		String selection = "";

		for (String path : paths) {
			if (!selection.equals(""))
				selection += " OR ";
			selection += MediaStore.Audio.Media.DATA + "=?";
		}

		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = context.getContentResolver().query(uri, FIELDS,
				selection, paths, null);

		// Expects a non-null cursor; with no matches, isAfterLast is true at once and the loop
		// does not run.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.Audio.Media._ID));
			Uri uri2 = ContentUris.withAppendedId(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
			context.getContentResolver().delete(uri2, null, null);
			cursor.moveToNext();
		}
		cursor.close();
	}

	/**
	 * Imports media rows whose date_added is greater than LAST_ADDED_DATE (0 when unset, so every
	 * row), inserting each into the database and returning them. The stamp then moves to now even
	 * when no rows matched, so the next call sees only newer files.
	 */
	public List<Song> getRecentlyAddedSongs() {
		Log.i("media", "recent songs call");
		List<Song> allsongs = new ArrayList<Song>();
		final String where2 = "date_added>"
				+ sharedread.getInt(LAST_ADDED_DATE, 0);
		final String where = MediaStore.Audio.Media.IS_MUSIC + " != 0" + " And "
				+ where2;

		final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		final String[] FIELDS = { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.DATE_ADDED };

		Cursor cursor = managedQuery(uri, FIELDS, where, null, null);

		String song_name, song_path, album_name, artist_album, folder_name;
		long duration;

		if (cursor != null) {
			// Column indexes follow FIELDS: 1 artist, 2 title, 3 path, 5 duration, 6 album, 7 date
			// added.
			while (cursor.moveToNext()) {
				Log.i("media", "new song added  " + cursor.getLong(7));
				song_name = cursor.getString(2);
				song_path = cursor.getString(3);

				artist_album = cursor.getString(1);

				album_name = cursor.getString(6);
				// Duration is read as a string and parsed; a null value becomes 0.
				if (cursor.getString(5) != null) {
					duration = Long.parseLong(cursor.getString(5));
				} else {
					duration = 0;
				}

				File f = new File(cursor.getString(3));
				folder_name = f.getParentFile().getName();

				allsongs.add(new Song(song_name, song_path, PLAYLIST_ALL_SONGS,
						duration, artist_album, album_name, folder_name, 0, 0));
				songDataSource.createSong(PLAYLIST_ALL_SONGS, cursor.getString(2),
						cursor.getString(3), duration,
						cursor.getString(1), cursor.getString(6), new File(
								cursor.getString(3)).getParentFile().getName(), 0, 0);

			}

			editor.putInt(LAST_ADDED_DATE,
					Long.valueOf(System.currentTimeMillis() / 1000).intValue());
			editor.commit();
			return allsongs;
		} else {
			return allsongs;
		}
	}

	/**
	 * "current_theme" stores a colour resource id, defaulting to theme_1; these two helpers
	 * resolve it to a colour directly.
	 */
	public void changeThemeOfRelative(RelativeLayout rl) {
		rl.setBackgroundColor(getResources().getColor(
				sharedread.getInt("current_theme", R.color.theme_1)));
	}

	public void changeThemeOfTextView(TextView tv) {
		tv.setTextColor(getResources().getColor(
				sharedread.getInt("current_theme", R.color.theme_1)));
	}

	/**
	 * Saves the progress drawable's bounds before swapping drawables and restores them afterwards,
	 * because a newly set drawable does not carry the old bounds. A theme id outside the four
	 * cases leaves both drawables unchanged, but the offset, bounds and redraw steps still run.
	 */
	public void changeThemeOfSeekBar(SeekBar sk) {
		sk.destroyDrawingCache();
		sk.buildDrawingCache();
		Rect progressRect = sk.getProgressDrawable().getBounds();
		switch (sharedread.getInt("current_theme", R.color.theme_1)) {
		case R.color.theme_1:
			sk.setThumb(getResources().getDrawable(R.drawable.knob_theme1));
			sk.setProgressDrawable(getResources().getDrawable(
					R.drawable.prog_theme1));
			break;
		case R.color.theme_2:
			sk.setThumb(getResources().getDrawable(R.drawable.knob_theme2));
			sk.setProgressDrawable(getResources().getDrawable(
					R.drawable.prog_theme2));
			break;
		case R.color.theme_3:
			sk.setThumb(getResources().getDrawable(R.drawable.knob_theme3));
			sk.setProgressDrawable(getResources().getDrawable(
					R.drawable.prog_theme3));
			break;
		case R.color.theme_4:
			sk.setThumb(getResources().getDrawable(R.drawable.knob_theme4));
			sk.setProgressDrawable(getResources().getDrawable(
					R.drawable.prog_theme4));
			break;
		}

		sk.setThumbOffset(-1);
		sk.getProgressDrawable().setBounds(progressRect);
		sk.invalidate();
		sk.refreshDrawableState();

	}

	/**
	 * Each theme helper switches on the stored colour id; any other value leaves the current
	 * background as it is.
	 */
	public void changeThemeOfFullPlayPause(ToggleButton b) {
		switch (sharedread.getInt("current_theme", R.color.theme_1)) {
		case R.color.theme_1:
			b.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.playpause_theme1));
			break;
		case R.color.theme_2:
			b.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.playpause_theme2));
			break;
		case R.color.theme_3:
			b.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.playpause_theme3));
			break;
		case R.color.theme_4:
			b.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.playpause_theme4));
			break;
		}

	}

	public void changeThemeOfFullNext(ImageButton imb) {
		switch (sharedread.getInt("current_theme", R.color.theme_1)) {
		case R.color.theme_1:
			imb.setBackgroundDrawable(getResources().getDrawable(R.drawable.full_next_d_theme1));
			break;
		case R.color.theme_2:
			imb.setBackgroundDrawable(getResources().getDrawable(R.drawable.full_next_d_theme2));
			break;
		case R.color.theme_3:
			imb.setBackgroundDrawable(getResources().getDrawable(R.drawable.full_next_d_theme3));
			break;
		case R.color.theme_4:
			imb.setBackgroundDrawable(getResources().getDrawable(R.drawable.full_next_d_theme4));
			break;
		}
	}

	public void changeThemeOfFullPrev(ImageButton imb) {
		switch (sharedread.getInt("current_theme", R.color.theme_1)) {
		case R.color.theme_1:
			imb.setBackgroundDrawable(getResources().getDrawable(R.drawable.full_prev_d_theme1));
			break;
		case R.color.theme_2:
			imb.setBackgroundDrawable(getResources().getDrawable(R.drawable.full_prev_d_theme2));
			break;
		case R.color.theme_3:
			imb.setBackgroundDrawable(getResources().getDrawable(R.drawable.full_previous_d_theme3));
			break;
		case R.color.theme_4:
			imb.setBackgroundDrawable(getResources().getDrawable(R.drawable.full_prev_d_theme4));
			break;
		}

	}

	public void changeThemeOfFullShuffle(ToggleButton tb) {
		switch (sharedread.getInt("current_theme", R.color.theme_1)) {
		case R.color.theme_1:
			tb.setBackgroundDrawable(getResources().getDrawable(R.drawable.full_shuffle_d_theme1));
			break;
		case R.color.theme_2:
			tb.setBackgroundDrawable(getResources().getDrawable(R.drawable.full_shuffle_d_theme2));
			break;
		case R.color.theme_3:
			tb.setBackgroundDrawable(getResources().getDrawable(R.drawable.full_shuffle_d_theme3));
			break;
		case R.color.theme_4:
			tb.setBackgroundDrawable(getResources().getDrawable(R.drawable.full_shuffle_d_theme4));
			break;
		}

	}

	/**
	 * Picks the drawable by theme, then by repeat mode from REPEAT_PLAYLIST; an unknown mode
	 * leaves the background unchanged.
	 */
	public void changeThemeOfFullRepeat(Button b) {
		switch (sharedread.getInt("current_theme", R.color.theme_1)) {
		case R.color.theme_1:
			switch (sharedread.getInt(REPEAT_PLAYLIST, REPEAT_LIST)) {
			case REPEAT_LIST:
				b.setBackgroundResource(R.drawable.full_reapeatall_theme1);
				break;
			case REPEAT_CURRENT_SONG:
				b.setBackgroundResource(R.drawable.full_repeatone_theme1);
				break;
			case REPEAT_OFF:
				b.setBackgroundResource(R.drawable.full_reapeatoff_theme1);
				break;

			}
			break;
		case R.color.theme_2:
			switch (sharedread.getInt(REPEAT_PLAYLIST, REPEAT_LIST)) {
			case REPEAT_LIST:
				b.setBackgroundResource(R.drawable.full_reapeatall_theme2);
				break;
			case REPEAT_CURRENT_SONG:
				b.setBackgroundResource(R.drawable.full_reapeatone_theme2);
				break;
			case REPEAT_OFF:
				b.setBackgroundResource(R.drawable.full_repeatoff_theme2);
				break;

			}
			break;
		case R.color.theme_3:
			switch (sharedread.getInt(REPEAT_PLAYLIST, REPEAT_LIST)) {
			case REPEAT_LIST:
				b.setBackgroundResource(R.drawable.full_repeat_theme3);
				break;
			case REPEAT_CURRENT_SONG:
				b.setBackgroundResource(R.drawable.full_repeatone_theme3);
				break;
			case REPEAT_OFF:
				b.setBackgroundResource(R.drawable.full_repeatoff_theme3);
				break;

			}
			break;
		case R.color.theme_4:
			switch (sharedread.getInt(REPEAT_PLAYLIST, REPEAT_LIST)) {
			case REPEAT_LIST:
				b.setBackgroundResource(R.drawable.full_repeatall_theme4);
				break;
			case REPEAT_CURRENT_SONG:
				b.setBackgroundResource(R.drawable.full_reapeatone_theme4);
				break;
			case REPEAT_OFF:
				b.setBackgroundResource(R.drawable.full_reapeatoff_theme4);
				break;

			}
			break;
		}

	}

	public void changeThemeOfMiniPlayPause(ToggleButton iplayPause) {
		switch (sharedread.getInt("current_theme", R.color.theme_1)) {
		case R.color.theme_1:
			iplayPause.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mini_playpause_d_theme1));
			break;
		case R.color.theme_2:
			iplayPause.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mini_playpause_d_theme2));
			break;
		case R.color.theme_3:
			iplayPause.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mini_playpause_d_theme3));
			break;
		case R.color.theme_4:
			iplayPause.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mini_playpause_d_theme4));
			break;
		}

	}

	public void changeThemeOfMiniNext(ImageButton inext) {
		switch (sharedread.getInt("current_theme", R.color.theme_1)) {
		case R.color.theme_1:
			inext.setBackgroundDrawable(getResources().getDrawable(R.drawable.mini_next_d_theme1));
			break;
		case R.color.theme_2:
			inext.setBackgroundDrawable(getResources().getDrawable(R.drawable.mini_next_d_theme2));
			break;
		case R.color.theme_3:
			inext.setBackgroundDrawable(getResources().getDrawable(R.drawable.mini_next_d_theme3));
			break;
		case R.color.theme_4:
			inext.setBackgroundDrawable(getResources().getDrawable(R.drawable.mini_next_d_theme4));
			break;
		}

	}

	public void changeThemeOfMiniPrev(ImageButton iprev) {
		switch (sharedread.getInt("current_theme", R.color.theme_1)) {
		case R.color.theme_1:
			iprev.setBackgroundDrawable(getResources().getDrawable(R.drawable.mini_prev_d_theme1));
			break;
		case R.color.theme_2:
			iprev.setBackgroundDrawable(getResources().getDrawable(R.drawable.mini_prev_d_theme2));
			break;
		case R.color.theme_3:
			iprev.setBackgroundDrawable(getResources().getDrawable(R.drawable.mini_prev_d_theme3));
			break;
		case R.color.theme_4:
			iprev.setBackgroundDrawable(getResources().getDrawable(R.drawable.mini_prev_d_theme4));
			break;
		}

	}

	/**
	 * Closes the now-playing panel when it is open; otherwise finishes directly, without calling
	 * super, so back never pops the fragment back stack.
	 */
	@Override
	public void onBackPressed() {
		FullScreenFragment f = (FullScreenFragment) getFragmentManager()
				.findFragmentByTag(Welcome.FULL_SCREEN_FRAGMENT_TAG);
		if (f != null && f.isVisible() && isNowPlayingOpen) {
			closeFullScreenFragment();
		} else {
			finish();
		}
	}

	/**
	 * Background scan that deletes database rows whose file no longer exists; for each missing
	 * path it removes every row with that path, not only the all-songs entry. Afterwards it clears
	 * the back stack, rebuilds the main page from the updated rows, and hides the spinner after
	 * 3000 ms.
	 */
	public void scanSdCardForExistingFiles() {

		final Animation anim = AnimationUtils.loadAnimation(Welcome.this,
				R.anim.rotateanim);
		new AsyncTask<Void, Void, Void>() {

			protected void onPreExecute() {
				loadingFrame.setVisibility(View.VISIBLE);
				loadingBar.startAnimation(anim);
			};

			@Override
			protected Void doInBackground(Void... params) {

				if (songDataSource != null) {
					List<Song> allDataBaseSongs = songDataSource
							.getSelectedSongs(PLAYLIST_ALL_SONGS);
					for (int i = 0; i < allDataBaseSongs.size(); i++) {
						File f = new File(allDataBaseSongs.get(i).getSongpath());
						if (!f.exists()) {
							Log.i("del",
									"doesnotexists "
											+ allDataBaseSongs.get(i)
													.getSongpath());
							// get the entries for this path and delete them
							List<Song> songsNotExists = songDataSource
									.getNameItems("songpath", allDataBaseSongs
											.get(i).getSongpath());
							for (int j = 0; j < songsNotExists.size(); j++) {
								songDataSource.deleteSong(songsNotExists.get(j));
							}

						}

					}
					return null;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The screens above the main screen and its pages were read before the scan.
				getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				mainFragment = new MainActivity();
				// replace drops the old main page, so no stale list stays in the container.
				getFragmentManager().beginTransaction().replace(R.id.layout_gridview, mainFragment, "main")
						.commitAllowingStateLoss();
				loadingFrame.postDelayed(new Runnable() {

					@Override
					public void run() {

						loadingFrame.setVisibility(View.GONE);
						loadingBar.clearAnimation();

					}
				}, 3000);

			}

		}.execute();
	}

}
