/*
 * Drives the app under Robolectric through a Host and checks five things: the first-run import,
 * leaving before that import ends, the import on a later run, the main screen's tiles, and an
 * empty library. Each test builds its own Host over a fresh temporary music folder and calls
 * launch, which runs queued AsyncTask work and idles the main looper before returning. A test that
 * must see the window mid-import swaps the AsyncTask executor after building the Host, so the work
 * piles up in its own list until it runs it. The static helpers are also used by NewPlaylistTest
 * through static imports.
 */
package com.prividex.music.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ContentValues;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.music.flip.fragments.AlbumFragment;
import com.music.flip.fragments.ArtistFragment;
import com.music.flip.fragments.FolderWiseFragment;
import com.music.flip.fragments.PlaylistFragment;
import com.music.flip.fragments.SongsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Launch and import, and the main screen, from Welcome as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

	/**
	 * Tile ids in the order that the main-screen test's types, titles and screens arrays follow;
	 * index i in each of them must describe the same tile.
	 */
	static final int[] TILES = { R.id.flip_songs, R.id.flip_album, R.id.flip_artist, R.id.flip_folder,
			R.id.flip_playlist };

	/**
	 * Each test gets a new folder, which serves as the Host's music root and holds the files for
	 * songs inserted later.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Keeps list order, so assertions built on it check order as well as content.
	 */
	static List<String> names(List<Song> songs) {
		List<String> names = new ArrayList<String>();
		for (Song s : songs)
			names.add(s.getSongname());
		return names;
	}

	/**
	 * Looks inside the fragment tagged "main", so it throws NullPointerException while that screen
	 * is not yet added, as during the import.
	 */
	static View tile(Welcome welcome, int id) {
		return welcome.getFragmentManager().findFragmentByTag("main").getView().findViewById(id);
	}

	/**
	 * The cast is unchecked, so id must name a TextView inside v.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A finger dragged upwards across the view. */
	static void swipeUp(View v) {
		// All four events share the down time t and step their event times by 10 ms; they are
		// dispatched straight to v with no looper time passing between them.
		long t = SystemClock.uptimeMillis();
		// The drag runs along the centre line from 80% to 20% of the height; on a 500-pixel-high
		// view it goes from y 400 through 250 to 100.
		float x = v.getWidth() / 2f, y = v.getHeight() * 0.8f, y2 = v.getHeight() * 0.2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, (y + y2) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y2, 0));
	}

	@Test
	public void firstRunImportsTheLibraryBehindTheSpinnerThenShowsTheMainScreenAndBindsTheService() throws Exception {
		Host host = new Host(Host.SAMPLE, tmp.newFolder("music"));
		// The import is held back to see the window while it works (the host has the service
		// ready by then; Welcome binds it only once the import is done).
		List<Runnable> importWork = new ArrayList<Runnable>();
		// Set after the Host constructor, this replaces the Host's executor, so launch finds its
		// own background list empty and the import stays queued here.
		ShadowPausedAsyncTask.overrideExecutor(importWork::add);
		// No main fragment, no bound service and no imported songs yet, because the import tasks
		// have not run.
		Welcome welcome = host.launch();
		assertEquals(View.VISIBLE, welcome.loadingFrame.getVisibility());
		assertNull(welcome.getFragmentManager().findFragmentByTag("main"));
		assertNull(welcome.pservice);
		assertEquals(0, welcome.songDataSource.getSelectedSongs(Welcome.PLAYLIST_ALL_SONGS).size());

		// Runs the held tasks in queue order on the test thread; the loop checks isEmpty on every
		// pass, so a task queued while another runs still gets run.
		while (!importWork.isEmpty())
			importWork.remove(0).run();
		// Delivers the results the tasks posted to the main looper, which hide the loading frame
		// and add the main screen.
		host.idle();
		assertEquals(View.GONE, welcome.loadingFrame.getVisibility());
		assertEquals(host.songs.size(), welcome.songDataSource.getSelectedSongs(Welcome.PLAYLIST_ALL_SONGS).size());
		assertEquals(List.of("Aurora", "Borealis Dawn Chorus", "Cold Harbour"),
				names(welcome.songDataSource.getNameItems("songalbumname", "Northern Lights")));
		assertEquals(List.of("Download", "Music"), welcome.songDataSource.getNames("songfoldername"));
		assertEquals("Songs", text(tile(welcome, R.id.flip_songs), R.id.type));
		assertEquals("Aurora", text(tile(welcome, R.id.flip_songs), R.id.title));
		// assertSame passes only if Welcome bound the instance Host created, whose binder Host
		// registered for bindService.
		assertSame(host.service.get(), welcome.pservice);
		// The interstitial stand-in fails to load: nothing is shown over the main screen.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void backThenDestroyBeforeTheFirstImportEnds() throws Exception {
		Host host = new Host(Host.SAMPLE, tmp.newFolder("music"));
		// This executor drops every task, so the import never finishes in this test.
		ShadowPausedAsyncTask.overrideExecutor(work -> {});
		Welcome welcome = host.launch();
		assertNull(welcome.pservice);
		welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Back while the import is pending finishes Welcome; destroying it after that must go
		// through without throwing.
		assertTrue(welcome.isFinishing());
		host.activity.pause().stop().destroy();
		assertTrue(welcome.isDestroyed());
	}

	@Test
	public void laterRunImportsOnlySongsAddedSinceTheLastRun() throws Exception {
		Host host = new Host(Host.SAMPLE, tmp.newFolder("music"));
		Welcome first = host.launch();
		// Recorded by the first run; the inserted row gets this value plus one, so it counts as
		// added since then.
		int lastRun = first.sharedread.getInt(Welcome.LAST_ADDED_DATE, 0);
		// Only the activity ends; host.service stays set, so the next launch skips createService
		// and reuses the running service.
		host.activity.pause().stop().destroy();

		ContentValues song = new ContentValues();
		song.put(MediaStore.Audio.Media.TITLE, "Late Arrival");
		song.put(MediaStore.Audio.Media.ARTIST, "Sam Porter");
		song.put(MediaStore.Audio.Media.ALBUM, "Open Roads");
		String late = tmp.newFile("late_arrival.mp3").getAbsolutePath();
		// The player needs media info for the new path to report its length; 150000 ms matches the
		// DURATION column below.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(late), new ShadowMediaPlayer.MediaInfo(150000, 0));
		song.put(MediaStore.Audio.Media.DATA, late);
		song.put(MediaStore.Audio.Media.DURATION, 150000);
		song.put(MediaStore.Audio.Media.DATE_ADDED, lastRun + 1);
		host.app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
		Welcome later = host.launch();

		List<Song> all = later.songDataSource.getSelectedSongs(Welcome.PLAYLIST_ALL_SONGS);
		// Plus one: only the new row was imported and the earlier songs were not added a second
		// time.
		assertEquals(host.songs.size() + 1, all.size());
		assertEquals(List.of("Late Arrival", "Overpass", "River Bend", "Sunday Drive"),
				names(later.songDataSource.getNameItems("songalbumname", "Open Roads")));
		assertEquals(View.GONE, later.loadingFrame.getVisibility());
		// One now playing, the one Welcome's field and its tag name.
		assertEquals(1, ((ViewGroup) later.findViewById(R.id.fragmentview_fullscreen)).getChildCount());
		assertSame(later.fullScreenFragment, later.getFragmentManager().findFragmentByTag(Welcome.FULL_SCREEN_FRAGMENT_TAG));
		// The service, still running from the first run, plays the new song from the songs screen.
		ListView list = (ListView) host.openSongs().findViewById(R.id.list_for_songs);
		// Scrolls so that list position 3 is the first child; the idle lays the list out, and the
		// tap then goes to that row, which the assertion expects to be Late Arrival.
		list.setSelection(3);
		host.idle();
		host.tap(list.getChildAt(0));
		assertEquals("Late Arrival", PlaySongService.songname);
		assertTrue(host.service.get().mp.isPlaying());
	}

	@Test
	public void mainScreenTilesFlipOpenTheirScreensAndPlayTheirItems() throws Exception {
		Host host = new Host(Host.SAMPLE, tmp.newFolder("music"));
		Welcome welcome = host.launch();
		String[] types = { "Songs", "Album", "Artist", "Folder", "PlayList" };
		String[] titles = { "Aurora", "City Pulse", "Ada Rivers", "Download", "Recently Played" };
		Class<?>[] screens = { SongsFragment.class, AlbumFragment.class, ArtistFragment.class,
				FolderWiseFragment.class, PlaylistFragment.class };
		// Both taps of a quick double tap on the Songs title area reach it before the screen is added.
		View title = tile(welcome, R.id.flip_songs).findViewById(R.id.addfragmentview);
		// All four events carry the same time t and go out with no idling between them, so both
		// clicks arrive before the fragment transaction commits; a back stack count of 1 shows
		// that only one screen was added.
		int[] at = new int[2];
		title.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			welcome.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action,
					at[0] + title.getWidth() / 2f, at[1] + title.getHeight() / 2f, 0));
		host.idle();
		assertTrue(welcome.getFragment() instanceof SongsFragment);
		assertEquals(1, welcome.getFragmentManager().getBackStackEntryCount());
		welcome.getFragmentManager().popBackStack();
		host.idle();
		// For each tile the loop checks its labels, opens its screen, checks it is visible, then
		// pops it and checks it is gone before the next tile.
		for (int i = 0; i < TILES.length; i++) {
			View tile = tile(welcome, TILES[i]);
			assertEquals(types[i], text(tile, R.id.type));
			assertEquals(titles[i], text(tile, R.id.title));
			tile.findViewById(R.id.addfragmentview).performClick();
			host.idle();
			Fragment screen = welcome.getFragment();
			assertTrue(screens[i].isInstance(screen));
			assertTrue(screen.isVisible());
			welcome.getFragmentManager().popBackStack();
			host.idle();
			assertTrue(!screen.isAdded());
		}

		View songs = tile(welcome, R.id.flip_songs);
		// One swipe moves the Songs tile from its first song, Aurora, to the next one.
		swipeUp(songs);
		assertEquals("Borealis Dawn Chorus", text(songs, R.id.title));
		// The photo plays the shown item, and the service's queue becomes every seeded song.
		songs.findViewById(R.id.photo).performClick();
		host.idle();
		PlaySongService service = host.service.get();
		assertTrue(service.mp.isPlaying());
		assertEquals("Borealis Dawn Chorus", PlaySongService.songname);
		assertEquals(host.songs.size(), service.songsPathList.size());

		View albums = tile(welcome, R.id.flip_album);
		swipeUp(albums);
		assertEquals("Northern Lights", text(albums, R.id.title));
		// Playing an album starts at its first song and queues only that album's 3 songs.
		albums.findViewById(R.id.photo).performClick();
		host.idle();
		assertEquals("Aurora", PlaySongService.songname);
		assertEquals(List.of("Aurora", "Borealis Dawn Chorus", "Cold Harbour"), names(service.songsPathList));

		View artists = tile(welcome, R.id.flip_artist);
		swipeUp(artists);
		// Two swipes step the Artist tile on to its third entry.
		swipeUp(artists);
		assertEquals("The Night Owls", text(artists, R.id.title));
		artists.findViewById(R.id.photo).performClick();
		host.idle();
		assertEquals("Midnight Run", PlaySongService.songname);
		assertEquals(List.of("Midnight Run", "Midway Motel", "Neon Avenue"), names(service.songsPathList));
		assertTrue(service.mp.isPlaying());

		// Nothing played to its end yet: Recently Played is empty and the queue stays.
		host.tap(tile(welcome, R.id.flip_playlist).findViewById(R.id.photo));
		// Recently Played is still empty here, so the tap only shows a toast and leaves the queue
		// as it was.
		assertEquals("current List empty", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("Midnight Run", "Midway Motel", "Neon Avenue"), names(service.songsPathList));
		// Moves the clock past the song's end (its duration plus 10 ms) so its completion runs;
		// playback then goes on with a song from the same queue.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(service.mp.getDuration() + 10));
		host.idle();
		assertTrue(service.mp.isPlaying());
		assertTrue(names(service.songsPathList).contains(PlaySongService.songname));
	}

	@Test
	public void anEmptyLibraryShowsTheNotAvailablePages() throws Exception {
		// A library file with no rows, so nothing is seeded.
		File empty = tmp.newFile("empty.tsv");
		Host host = new Host(empty, tmp.newFolder("music"));
		Welcome welcome = host.launch();
		// The playlist tile is left out because it keeps showing Recently Played with no songs.
		for (int id : new int[] { R.id.flip_songs, R.id.flip_album, R.id.flip_artist, R.id.flip_folder }) {
			View tile = tile(welcome, id);
			TextView title = (TextView) tile.findViewById(R.id.title);
			assertEquals("", title.getText().toString());
			assertEquals("Not Available", title.getHint().toString());
			((android.view.ViewGroup) tile).getChildAt(0).performClick();
			// Every one of the four tiles gives the same "Songs Not Available" toast.
			assertEquals("Songs Not Available", ShadowToast.getTextOfLatestToast());
			// Cleared so that the next tile's check can't pass on this tile's toast.
			ShadowToast.reset();
		}
		assertEquals("All Songs", text(tile(welcome, R.id.flip_songs), R.id.type));
		assertEquals("Recently Played", text(tile(welcome, R.id.flip_playlist), R.id.title));
	}
}
