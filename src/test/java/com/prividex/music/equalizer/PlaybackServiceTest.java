/*
 * Robolectric tests of the playback service as seen from both the songs screen and now playing,
 * whose controls must stay in step. setUp launches the sample library, keeps the now playing view
 * in full and the songs view in songs, and opens now playing. finishSong advances main-looper time
 * just past the song's length so the completion path runs and picks what follows. pickAtRandom
 * replaces the service's Random with a queue of fixed picks, so random next songs are known in
 * advance. The sample list in order is Aurora, Borealis Dawn Chorus, Cold Harbour, Midnight Run,
 * Midway Motel, Neon Avenue, Overpass, River Bend, Sunday Drive (rows 0 to 8).
 */
package com.prividex.music.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/** The playback service, then the rules it rests on: next song, repeat, play counts. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Host host;
	Welcome welcome;
	View songs, full;

	@Before
	public void setUp() throws Exception {
		host = new Host(Host.SAMPLE, tmp.getRoot());
		welcome = host.launch();
		// The now playing view is fetched from the launched activity before the songs screen is
		// opened over it.
		full = welcome.getFragmentManager().findFragmentByTag(Welcome.FULL_SCREEN_FRAGMENT_TAG).getView();
		songs = host.openSongs();
		click(songs, R.id.now_playing);
	}

	void tapSong(int row) {
		ListView list = (ListView) songs.findViewById(R.id.list_for_songs);
		list.performItemClick(list.getChildAt(row), row, 0);
		host.idle();
	}

	void click(View screen, int id) {
		screen.findViewById(id).performClick();
		host.idle();
	}

	String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	boolean checked(View screen, int id) {
		return ((ToggleButton) screen.findViewById(id)).isChecked();
	}

	/** Lets the playing song run to its end. */
	void finishSong() {
		// 10 ms past the duration makes sure the end is reached; the extra idle runs work the
		// completion posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(welcome.pservice.mp.getDuration() + 10));
		host.idle();
	}

	String playing() {
		// Fails unless the player is actually playing, then reads the name the songs screen shows.
		assertTrue(welcome.pservice.mp.isPlaying());
		return text(songs, R.id.playing_song_name);
	}

	/** The random picks the service makes, in order. */
	void pickAtRandom(Integer... picks) {
		final LinkedList<Integer> next = new LinkedList<Integer>(Arrays.asList(picks));
		// nextInt ignores the bound and removes one pick per call, so each pick must be a valid
		// row, and a call with none left throws NoSuchElementException.
		welcome.pservice.random = new Random() {
			@Override
			public int nextInt(int bound) {
				return next.remove();
			}
		};
	}

	@Test
	public void tappedSongPlaysEveryScreenFollowsAndColdStartResumesIt() throws Exception {
		tapSong(2);
		assertEquals("Cold Harbour", playing());
		assertTrue(checked(songs, R.id.playpause));
		assertEquals("Cold Harbour", text(full, R.id.song_name));

		click(full, R.id.playpause);
		assertFalse(welcome.pservice.mp.isPlaying());
		assertFalse(checked(songs, R.id.playpause));
		click(songs, R.id.playpause);
		assertTrue(welcome.pservice.mp.isPlaying());
		assertTrue(checked(full, R.id.playpause));

		// After stopping and relaunching, play on now playing resumes the last song from its file
		// under the temporary root's Music folder.
		host.stop();
		welcome = host.launch();
		full = welcome.getFragmentManager().findFragmentByTag(Welcome.FULL_SCREEN_FRAGMENT_TAG).getView();
		click(full, R.id.playpause);
		assertTrue(welcome.pservice.mp.isPlaying());
		String coldHarbour = new File(tmp.getRoot(), "Music/cold_harbour.mp3").getAbsolutePath();
		assertEquals(DataSource.toDataSource(coldHarbour), shadowOf(welcome.pservice.mp).getDataSource());
		assertTrue(checked(full, R.id.playpause));
	}

	@Test
	public void nextAndPreviousFollowTheShuffleSetting() {
		// Checked shuffle means list order: from the last row, next wraps to Aurora and previous
		// wraps back to Sunday Drive.
		click(full, R.id.shuffle); // checked: songs in list order
		tapSong(8);
		click(full, R.id.next);
		assertEquals("Aurora", playing());
		click(full, R.id.previos);
		assertEquals("Sunday Drive", playing());
		click(songs, R.id.previos);
		assertEquals("River Bend", playing());

		click(full, R.id.shuffle); // unchecked: random songs
		// In random mode both next and previous draw a pick: 4 gives Midway Motel, then 0 gives
		// Aurora.
		pickAtRandom(4, 0);
		click(songs, R.id.next);
		assertEquals("Midway Motel", playing());
		click(full, R.id.previos);
		assertEquals("Aurora", playing());
	}

	@Test
	public void finishedSongIsFollowedByTheRepeatSetting() {
		click(full, R.id.shuffle);
		tapSong(2);
		// The default repeat mode goes on through the list: Cold Harbour to Midnight Run, then
		// repeat current plays Midnight Run again and repeat off moves to Midway Motel.
		finishSong(); // repeat list
		assertEquals("Midnight Run", playing());
		click(full, R.id.repeat); // repeat current song
		finishSong();
		assertEquals("Midnight Run", playing());
		click(full, R.id.repeat); // repeat off
		finishSong();
		assertEquals("Midway Motel", playing());
		tapSong(8);
		// With repeat off, finishing the last row stops playback; the label keeps Sunday Drive and
		// the play toggle is unchecked.
		finishSong();
		assertFalse(welcome.pservice.mp.isPlaying());
		assertEquals("Sunday Drive", text(songs, R.id.playing_song_name));
		assertFalse(checked(songs, R.id.playpause));

		click(full, R.id.repeat); // repeat list again, random songs
		click(full, R.id.shuffle);
		tapSong(0);
		pickAtRandom(6);
		finishSong();
		assertEquals("Overpass", playing());
	}

	@Test
	public void playCountsAndRecentlyPlayedOrderAreKeptInTheTable() {
		click(full, R.id.shuffle);
		tapSong(0);
		// Aurora then Borealis Dawn Chorus finish; Cold Harbour is playing but unfinished, so the
		// recent list is newest first and holds only the two.
		finishSong();
		finishSong();
		assertEquals("Cold Harbour", playing());
		assertEquals(Arrays.asList("Borealis Dawn Chorus", "Aurora"), names(welcome.songDataSource.getRecentlyPlayed()));
		tapSong(0);
		// Aurora finishing again moves it to the front and raises its count to 2; the most-played
		// list is sorted by count, 2, 1, 0.
		finishSong();
		assertEquals(Arrays.asList("Aurora", "Borealis Dawn Chorus"), names(welcome.songDataSource.getRecentlyPlayed()));
		List<Song> mostly = welcome.songDataSource.getMostlyPlayedSong();
		assertEquals(Arrays.asList("Aurora", "Borealis Dawn Chorus"), names(mostly.subList(0, 2)));
		assertEquals(Arrays.asList(2, 1, 0), Arrays.asList(mostly.get(0).getCount(), mostly.get(1).getCount(), mostly.get(2).getCount()));
	}

	@Test
	public void theFinishedSongIsCreditedWhateverFollowsIt() {
		tapSong(3); // random next songs, the default
		// From Midnight Run the random pick 6 plays Overpass; repeat current then credits Overpass
		// a second time, and list order after it gives River Bend.
		pickAtRandom(6);
		finishSong();
		assertEquals("Overpass", playing());
		click(full, R.id.repeat); // repeat current song
		finishSong();
		click(full, R.id.repeat); // repeat off
		click(full, R.id.shuffle); // in list order
		finishSong();
		assertEquals("River Bend", playing());
		tapSong(8);
		finishSong(); // nothing follows the last song
		assertFalse(welcome.pservice.mp.isPlaying());
		// River Bend was replaced by a tap before finishing, so it is not in the recent list;
		// counts come out Overpass 2, then 1, 1, 0.
		assertEquals(Arrays.asList("Sunday Drive", "Overpass", "Midnight Run"), names(welcome.songDataSource.getRecentlyPlayed()));
		List<Song> mostly = welcome.songDataSource.getMostlyPlayedSong();
		assertEquals(Arrays.asList("Overpass", 2, 1, 1, 0), Arrays.asList(mostly.get(0).getSongname(),
				mostly.get(0).getCount(), mostly.get(1).getCount(), mostly.get(2).getCount(), mostly.get(3).getCount()));
	}

	List<String> names(List<Song> list) {
		List<String> names = new ArrayList<String>();
		for (Song song : list) {
			names.add(song.getSongname());
		}
		return names;
	}
}
