/*
 * Robolectric tests of the songs list screen, which setUp reaches through Host.openSongs on the
 * nine-song sample library. They cover row texts and the letter index, the mini player's controls,
 * the long-press song options, the search filter and a rebuild of the activity. child scrolls a
 * position into view and returns its row, and row joins that row's title, artist and length with
 * "|". option long-presses a row and clicks a menu item by index before idling. The service is
 * fetched once from host.service, while the playing song is read from the static
 * PlaySongService.songname.
 */
package com.prividex.music.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.music.flip.flipadapters.SongsBaseAdapter;
import com.music.flip.fragments.SongsFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The songs screen and its mini player, the song options, and the filtered songs list. */
@RunWith(RobolectricTestRunner.class)
public class SongsScreenTest {

	@Rule
	public TemporaryFolder music = new TemporaryFolder();
	Host host;
	Welcome welcome;
	PlaySongService service;
	ListView list;

	/** Launches and opens the songs screen. */
	@Before
	public void openSongs() throws Exception {
		host = new Host(Host.SAMPLE, music.getRoot());
		welcome = host.launch();
		service = host.service.get();
		host.openSongs();
		// Taken once here; a test that rebuilds the screen has to look the list up again.
		list = (ListView) songs().getView().findViewById(R.id.list_for_songs);
	}

	@Test
	public void songsScreenPlaysAndControls() {
		View screen = songs().getView();
		assertEquals(9, list.getCount());
		assertEquals("Aurora|Ada Rivers|3 : 21", row(0));
		assertEquals(R.drawable.default_cover,
				shadowOf(((ImageView) child(0).findViewById(R.id.song_imageview)).getDrawable()).getCreatedFromResId());
		// A touch on "N" of the letter index brings Neon Avenue to the top.
		touch(list, list.getWidth() - 5, list.getHeight() * 14.5f / 27);
		// The touch lands 5 px from the right edge, at the middle of slot 14 of 27 equal slots
		// down the list, and it scrolls row 5 to the top.
		assertEquals(5, list.getFirstVisiblePosition());
		assertEquals("Neon Avenue|The Night Owls|2 : 56", row(5));
		assertEquals("Overpass|Sam Porter|3 : 52", row(6));

		// Clicking row 6 plays it, names it in the mini player and shows the indicator on its row
		// only.
		list.performItemClick(child(6), 6, 0);
		host.idle();
		assertEquals("Overpass", PlaySongService.songname);
		assertTrue(service.mp.isPlaying());
		assertEquals("Overpass", ((TextView) screen.findViewById(R.id.playing_song_name)).getText());
		ImageView indicator = (ImageView) child(6).findViewById(R.id.song_playing_show1);
		assertEquals(View.VISIBLE, indicator.getVisibility());
		assertEquals(View.INVISIBLE, child(5).findViewById(R.id.song_playing_show1).getVisibility());
		// The indicator's background changes within 300 ms, so it animates rather than holding one
		// frame.
		int frame = shadowOf(indicator.getBackground()).getCreatedFromResId();
		idleFor(300);
		assertNotEquals(frame, shadowOf(indicator.getBackground()).getCreatedFromResId());

		screen.findViewById(R.id.playpause).performClick();
		host.idle();
		assertFalse(service.mp.isPlaying());
		screen.findViewById(R.id.playpause).performClick();
		host.idle();
		assertTrue(service.mp.isPlaying());
		// With shuffle_playlist true, next goes to the following row, River Bend, and previos goes
		// back to Overpass.
		welcome.editor.putBoolean("shuffle_playlist", true).commit();
		screen.findViewById(R.id.next).performClick();
		host.idle();
		assertEquals("River Bend", ((TextView) screen.findViewById(R.id.playing_song_name)).getText());
		screen.findViewById(R.id.previos).performClick();
		host.idle();
		assertEquals("Overpass", ((TextView) screen.findViewById(R.id.playing_song_name)).getText());

		SeekBar seek = (SeekBar) screen.findViewById(R.id.playing_music_seek_bar);
		// A tap at the bar's middle seeks to about half of Overpass's 232 s, near 116. Progress
		// counts seconds, since it equals the player's position in ms divided by 1000.
		touch(seek, seek.getWidth() / 2f, seek.getHeight() / 2f);
		assertTrue(seek.getProgress() > 60);
		assertEquals(seek.getProgress(), service.mp.getCurrentPosition() / 1000);

		// The cover and the now-playing button each open the full-screen view. Back hides it once
		// 500 ms of posted work has run.
		View nowPlaying = welcome.findViewById(R.id.fragmentview_fullscreen);
		for (int opener : new int[] { R.id.imageview_for_cover_page, R.id.now_playing }) {
			screen.findViewById(opener).performClick();
			host.idle();
			assertEquals(View.VISIBLE, nowPlaying.getVisibility());
			assertEquals("Overpass", ((TextView) nowPlaying.findViewById(R.id.song_name)).getText());
			welcome.onBackPressed();
			idleFor(500);
			assertEquals(View.GONE, nowPlaying.getVisibility());
		}
		screen.findViewById(R.id.setting_from_main).performClick();
		host.idle();
		assertTrue(welcome.getFragmentManager().findFragmentByTag("setting_fragment_tag").isVisible());
	}

	@Test
	public void songOptions() {
		longPress(0);
		// The indices of these items, 0 to 6 in this order, are option()'s second argument; for
		// example, Delete is 3 and Details is 6.
		assertEquals("Play|Play Next|Add To Queue|Delete|Add To Playlist|Set As Ringtone|Details",
				String.join("|", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		welcome.editor.putBoolean("shuffle_playlist", true).commit();
		host.tap(child(0));
		// Play Next on row 7 leaves Aurora playing. Because next later plays River Bend rather
		// than Cold Harbour, which Add To Queue appended, Play Next puts a song ahead of the
		// queued ones.
		option(7, 1); // River Bend plays next
		assertEquals(List.of(0), indicated()); // Aurora plays still
		option(2, 2); // Cold Harbour goes to the end of the queue
		assertEquals("Cold Harbour", service.songsPathList.get(service.songsPathList.size() - 1).getSongname());
		songs().getView().findViewById(R.id.next).performClick();
		host.idle();
		assertEquals("River Bend", PlaySongService.songname);

		// The Play option asks first. The negative button cancels, so River Bend still plays; the
		// positive one replaces the queue with Neon Avenue alone.
		option(5, 0); // Play Neon Avenue alone, after the confirmation
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.idle();
		assertEquals(List.of(7), indicated());
		option(5, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("It will create new Queue of songs", shadowOf(confirm).getMessage());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.idle();
		assertEquals("Neon Avenue", PlaySongService.songname);
		assertEquals(1, service.songsPathList.size());

		// Creates the Road Trip playlist holding a copy of row 8's song, so the playlist dialog
		// has it to offer.
		Song drive = welcome.songDataSource.getSelectedSongs(Welcome.PLAYLIST_ALL_SONGS).get(8);
		welcome.songDataSource.createSong("Road Trip", drive.getSongname(), drive.getSongpath(), drive.getDuration(),
				drive.getArtist_album(), drive.getAlbum_name(), drive.getFolderName(), 0, 0);
		option(4, 4); // Midway Motel into Road Trip
		AlertDialog playlists = ShadowAlertDialog.getLatestAlertDialog();
		// The item is found by name, so Road Trip's place among the playlists does not matter.
		shadowOf(playlists).clickOnItem(Arrays.asList(shadowOf(playlists).getItems()).indexOf("Road Trip"));
		assertEquals("[Midway Motel, Sunday Drive]", names(welcome.songDataSource.getSelectedSongs("Road Trip")).toString());

		option(1, 5); // Borealis Dawn Chorus as ringtone
		assertEquals(welcome.songDataSource.getSelectedSongs(Welcome.PLAYLIST_ALL_SONGS).get(1).getSongpath(),
				RingtoneManager.getActualDefaultRingtoneUri(welcome, RingtoneManager.TYPE_RINGTONE).toString());

		option(2, 6); // Details of Cold Harbour
		Dialog details = ShadowDialog.getLatestDialog();
		assertEquals("Cold Harbour|Ada Rivers|Northern Lights|Lena Holm|3|2019|4 : 3", texts(details, R.id.title,
				R.id.artist, R.id.album, R.id.composer, R.id.track_number, R.id.year, R.id.length));

		String path = welcome.songDataSource.getSelectedSongs(Welcome.PLAYLIST_ALL_SONGS).get(2).getSongpath();
		// Delete removes the database row, the file and the device's media store entry.
		option(2, 3); // Delete Cold Harbour
		assertTrue(welcome.songDataSource.getNameItems("songpath", path).isEmpty());
		assertFalse(new File(path).exists());
		Cursor device = welcome.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.Audio.Media.DATA + "=?", new String[] { path }, null);
		assertEquals(0, device.getCount());
		device.close();
		// After idling, the list shows eight rows and the rows below the deleted one shift up by
		// one. Row 2 is now Midnight Run and plays as such.
		host.idle();
		assertEquals(8, list.getCount());
		assertEquals("Midnight Run|The Night Owls|3 : 35", row(2));
		list.performItemClick(child(2), 2, 0);
		host.idle();
		assertEquals("Midnight Run", PlaySongService.songname);
	}

	@Test
	public void filteredListActsOnShownSong() {
		((EditText) welcome.findViewById(R.id.search_edittext)).setText("mi");
		host.idle();
		assertEquals(2, list.getCount());
		assertEquals("Midway Motel|The Night Owls|3 : 18", row(1));
		list.performItemClick(child(1), 1, 0);
		host.idle();
		assertEquals("Midway Motel", PlaySongService.songname);
		assertEquals(View.VISIBLE, child(1).findViewById(R.id.song_playing_show1).getVisibility());
		assertEquals(View.INVISIBLE, child(0).findViewById(R.id.song_playing_show1).getVisibility());
		option(0, 6);
		assertEquals("Midnight Run", texts(ShadowDialog.getLatestDialog(), R.id.title));
		((EditText) welcome.findViewById(R.id.search_edittext)).setText("");
		host.idle();
		assertEquals(9, list.getCount());
	}

	@Test
	public void optionsOfASongTheDeviceOrTheDatabaseNoLongerHolds() {
		String harbour = welcome.songDataSource.getSelectedSongs(Welcome.PLAYLIST_ALL_SONGS).get(2).getSongpath();
		// Only the media store entry goes; the app's database still holds the song, so Details
		// shows the stored title and artist and an empty composer.
		welcome.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Audio.Media.DATA + "=?", new String[] { harbour });
		option(2, 6); // Details of Cold Harbour, which the device's media store has dropped
		assertEquals("Cold Harbour|Ada Rivers|", texts(ShadowDialog.getLatestDialog(), R.id.title, R.id.artist, R.id.composer));

		option(0, 4); // Aurora into the one playlist offered, so the reopened list shows it twice
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Leaving and reopening builds a new screen, so the list field is looked up again from
		// what openSongs returns.
		welcome.getFragmentManager().popBackStack();
		host.idle();
		list = (ListView) host.openSongs().findViewById(R.id.list_for_songs);
		// The list now has ten rows, the nine songs plus the playlist copy. One delete at row 0
		// and eight at row 1 leave one row, while the song table is empty.
		option(0, 3);
		for (int i = 0; i < 8; i++)
			option(1, 3);
		assertEquals(1, list.getCount());
		assertTrue(welcome.songDataSource.getAllSongs().isEmpty());
		option(0, 4);
		AlertDialog playlists = ShadowAlertDialog.getLatestAlertDialog();
		// With no playlist left, the dialog offers one placeholder item, and clicking it adds
		// nothing.
		assertEquals("No Playlist Available", String.join("|", shadowOf(playlists).getItems()));
		shadowOf(playlists).clickOnItem(0);
		assertTrue(welcome.songDataSource.getAllSongs().isEmpty());
	}

	@Test
	public void songsScreenRebuiltByTheSystemListsAndPlaysTheSongs() {
		host.tap(child(1)); // a song plays, so its row is drawn with the indicator
		welcome = host.recreate(); // as after a rotation, the songs screen is restored first
		list = (ListView) songs().getView().findViewById(R.id.list_for_songs);
		// The restored screen lists all nine songs, and a tap on row 3 plays Midnight Run.
		assertEquals(9, list.getCount());
		host.tap(child(3));
		assertEquals("Midnight Run", PlaySongService.songname);
	}

	SongsFragment songs() {
		return (SongsFragment) welcome.getFragmentManager().findFragmentByTag(SongsBaseAdapter.SONG_FULL_FRAGMENT);
	}

	/** The shown row at a list position, scrolled into view when it is not. */
	View child(int position) {
		// A row outside the visible range is scrolled to with setSelection and laid out by idling.
		// It is then counted from the first visible row, so position 6 with row 5 on top is child
		// 1.
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			host.idle();
		}
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The rows that show the playing indicator, each drawn anew as scrolling draws it. */
	List<Integer> indicated() {
		List<Integer> rows = new ArrayList<Integer>();
		for (int i = 0; i < list.getCount(); i++) {
			// getView with no view to reuse builds a fresh row for every position. Off-screen rows
			// are checked too, and no recycled row carries another song's indicator.
			if (list.getAdapter().getView(i, null, list).findViewById(R.id.song_playing_show1).getVisibility() == View.VISIBLE)
				rows.add(i);
		}
		return rows;
	}

	String row(int position) {
		return texts(child(position), R.id.title, R.id.artist_title, R.id.song_time_length);
	}

	void longPress(int position) {
		host.longPress(child(position));
	}

	void option(int position, int item) {
		longPress(position);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		host.idle();
	}

	static String texts(Object in, int... ids) {
		List<String> texts = new ArrayList<String>();
		for (int id : ids) {
			// Looks inside a Dialog or a View; any other object fails the cast, and each id must
			// name a TextView.
			View v = in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
			texts.add(((TextView) v).getText().toString());
		}
		return String.join("|", texts);
	}

	static List<String> names(List<Song> songs) {
		List<String> names = new ArrayList<String>();
		for (Song s : songs)
			names.add(s.getSongname());
		return names;
	}

	void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and up come at the same point 50 ms apart, with no move between them, which makes a
		// tap rather than a drag.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		host.idle();
	}

	static void idleFor(long ms) {
		// Advances the main looper's clock, running any work posted with a delay that falls due by
		// then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
