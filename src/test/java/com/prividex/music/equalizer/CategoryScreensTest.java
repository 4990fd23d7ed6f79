/*
 * Robolectric tests that drive the category grids, their songs screens and the search box from the
 * main tiles, against a sample library in a temporary folder. Each test launches Welcome fresh
 * through Host. The helpers open a tile's screen, read every label the adapter offers, tap cells
 * and rows, and check playback through the service's player, the static PlaySongService.songname
 * and the queued songsPathList.
 */
package com.prividex.music.equalizer;

import static com.prividex.music.equalizer.LibraryJobsTest.names;
import static com.prividex.music.equalizer.LibraryJobsTest.text;
import static com.prividex.music.equalizer.LibraryJobsTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.app.FragmentManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The album, artist, folder and playlist screens and the search, from the main tiles. */
@RunWith(RobolectricTestRunner.class)
public class CategoryScreensTest {

	/**
	 * Gives each test its own music folder, removed after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Host host;
	Welcome welcome;

	@Before
	public void launch() throws Exception {
		host = new Host(Host.SAMPLE, tmp.newFolder("music"));
		welcome = host.launch();
	}

	/** Taps a main tile's title area and gives the category screen it opens. */
	Fragment open(int tileId) {
		// The click goes to the tile's addfragmentview area. idle lets the fragment transaction
		// finish before getFragment reads the screen it opened.
		tile(welcome, tileId).findViewById(R.id.addfragmentview).performClick();
		host.idle();
		return welcome.getFragment();
	}

	void back() {
		welcome.getFragmentManager().popBackStack();
		host.idle();
	}

	/** The labels of every row or cell the adapter shows, in order. */
	static List<String> shown(AdapterView<?> view, int labelId) {
		List<String> labels = new ArrayList<String>();
		// Building each item with getView(i, null, view) lists every adapter item, including any
		// not laid out on screen.
		for (int i = 0; i < view.getAdapter().getCount(); i++)
			labels.add(text(view.getAdapter().getView(i, null, view), labelId));
		return labels;
	}

	/** Taps the grid cell showing label. */
	static void tap(Host host, AdapterView<?> grid, int labelId, String label) {
		// Only cells laid out as children can be tapped, so a label that is off screen fails the
		// test instead of being skipped.
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (label.equals(text(grid.getChildAt(i), labelId))) {
				grid.getChildAt(i).performClick();
				host.idle();
				return;
			}
		}
		throw new AssertionError(label + " not on screen");
	}

	/** Taps a row of a song list. */
	void tapRow(AdapterView<?> list, int position) {
		// performItemClick goes through the list's item click listener, as a real tap does.
		list.performItemClick(list.getChildAt(position), position, 0);
		host.idle();
	}

	/** A finger held on a row through the window past the long-press time: options show, nothing plays. */
	void longPressRow(AdapterView<?> list, int position) {
		// The queue is captured before the press so the check can prove the long press did not
		// reach the item click. The check needs the service already bound.
		PlaySongService service = host.service.get();
		List<String> queue = names(service.songsPathList);
		host.longPress(list.getChildAt(position));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		assertFalse(service.mp.isPlaying());
		assertEquals(queue, names(service.songsPathList));
	}

	void assertPlaying(String song, List<String> queue) {
		PlaySongService service = host.service.get();
		assertTrue(service.mp.isPlaying());
		assertEquals(song, PlaySongService.songname);
		assertEquals(queue, names(service.songsPathList));
	}

	/** Opens a grid screen from its tile, checks its cells, opens one and gives its songs screen. */
	View browse(int tileId, List<String> cells, String pick, String subTag) {
		AdapterView<?> grid = (AdapterView<?>) open(tileId).getView().findViewById(R.id.gridview_for_songs);
		// The cells must match the adapter's full list, in its order, before one of them is
		// tapped.
		assertEquals(cells, shown(grid, R.id.grid_item_label));
		tap(host, grid, R.id.grid_item_label, pick);
		Fragment songs = welcome.getFragmentManager().findFragmentByTag(subTag);
		assertTrue(songs.isVisible());
		return songs.getView();
	}

	@Test
	public void albumGridThenAnAlbumsSongsPlaysTheAlbumFromTheTappedSong() {
		View album = browse(R.id.flip_album, List.of("City Pulse", "Northern Lights", "Open Roads"),
				"Northern Lights", "album_item_sub_fragment");
		assertEquals("Northern Lights", text(album, R.id.album_name));
		// track_number shows how many songs the album holds.
		assertEquals("3", text(album, R.id.track_number));
		assertNotNull(album.findViewById(R.id.song_imageview).getBackground());
		AdapterView<?> list = (AdapterView<?>) album.findViewById(R.id.list_for_fragment_songs);
		List<String> songs = List.of("Aurora", "Borealis Dawn Chorus", "Cold Harbour");
		assertEquals(songs, shown(list, R.id.title));
		// The long press comes first, while nothing plays. The tap then plays the tapped row with
		// the whole list queued in screen order.
		longPressRow(list, 0);
		tapRow(list, 1);
		assertPlaying("Borealis Dawn Chorus", songs);
	}

	@Test
	public void artistGridThenAnArtistsSongs() {
		View artist = browse(R.id.flip_artist, List.of("Ada Rivers", "Sam Porter", "The Night Owls"),
				"Sam Porter", "artist_item_sub_fragment");
		assertEquals("Sam Porter", text(artist, R.id.album_name));
		assertEquals("3", text(artist, R.id.track_number));
		AdapterView<?> list = (AdapterView<?>) artist.findViewById(R.id.list_for_fragment_songs);
		List<String> songs = List.of("Overpass", "River Bend", "Sunday Drive");
		assertEquals(songs, shown(list, R.id.title));
		longPressRow(list, 0);
		tapRow(list, 2);
		assertPlaying("Sunday Drive", songs);
	}

	@Test
	public void folderGridThenAFoldersSongs() {
		View folder = browse(R.id.flip_folder, List.of("Download", "Music"), "Music",
				"fragment_item_sub_fragment");
		assertEquals("Music", text(folder, R.id.album_name));
		assertEquals("4", text(folder, R.id.track_number));
		AdapterView<?> list = (AdapterView<?>) folder.findViewById(R.id.list_for_fragment_songs);
		List<String> songs = List.of("Aurora", "Borealis Dawn Chorus", "Cold Harbour", "Midnight Run");
		assertEquals(songs, shown(list, R.id.title));
		longPressRow(list, 0);
		tapRow(list, 3);
		assertPlaying("Midnight Run", songs);
	}

	@Test
	public void playlistsGridShowsTheFixedListsAndTheUsersPlaylistsAndEachOpensAndPlays() {
		for (String song : new String[] { "Sunday Drive", "Aurora", "Overpass" })
			addTo("Road Trip", song);
		for (String song : new String[] { "Neon Avenue", "Cold Harbour" })
			addTo("Focus", song);
		Song river = welcome.songDataSource.getNameItems("songname", "River Bend").get(0);
		// Marks the first row named River Bend as a favourite, so the favourites screen has
		// exactly one song.
		welcome.songDataSource.setFavouriteSong((int) river.getId(), 1);

		AdapterView<?> grid = (AdapterView<?>) open(R.id.flip_playlist).getView().findViewById(R.id.gridview_for_playlist);
		// The three fixed lists come first and user playlists follow sorted, so Focus precedes
		// Road Trip although it was added later. playlist_all_songs gets no cell.
		assertEquals(List.of("Recently Played", "Mostly Played", "Favourit Songs", "Focus", "Road Trip"),
				shown(grid, R.id.grid_item_label));
		tap(host, grid, R.id.grid_item_label, "Road Trip");
		View playlist = welcome.getFragmentManager().findFragmentByTag("playlist_sub_fragment").getView();
		assertEquals("3", text(playlist, R.id.track_number));
		AdapterView<?> list = (AdapterView<?>) playlist.findViewById(R.id.list_for_fragment_songs);
		// Rows are sorted by name ignoring case, not by the order they were added.
		List<String> songs = List.of("Aurora", "Overpass", "Sunday Drive");
		assertEquals(songs, shown(list, R.id.title));
		longPressRow(list, 0);
		tapRow(list, 1);
		assertPlaying("Overpass", songs);

		playlist.findViewById(R.id.back).performClick();
		host.idle();
		// The grid is looked up again after going back, instead of reusing the earlier reference.
		grid = (AdapterView<?>) welcome.getFragment().getView().findViewById(R.id.gridview_for_playlist);
		tap(host, grid, R.id.grid_item_label, "Favourit Songs");
		list = (AdapterView<?>) welcome.getFragmentManager().findFragmentByTag("playlist_sub_fragment").getView()
				.findViewById(R.id.list_for_fragment_songs);
		assertEquals(List.of("River Bend"), shown(list, R.id.title));
		tapRow(list, 0);
		assertPlaying("River Bend", List.of("River Bend"));
	}

	/**
	 * The system re-creates Welcome (a rotation) with Settings open over each grid screen, then
	 * with one of its songs screens open: each comes back and works, and plays.
	 */
	@Test
	public void screensLeftOpenComeBackWhenTheSystemRecreatesWelcome() {
		// Two favourites give the Favourit Songs screen more than one row for the last pass of the
		// loop.
		for (String song : new String[] { "River Bend", "Overpass" })
			welcome.songDataSource.setFavouriteSong((int) welcome.songDataSource.getNameItems("songname", song).get(0).getId(), 1);
		tile(welcome, R.id.flip_songs).findViewById(R.id.photo).performClick();
		host.idle();
		int[] tiles = { R.id.flip_album, R.id.flip_artist, R.id.flip_folder, R.id.flip_playlist };
		String[] picks = { "Northern Lights", "Sam Porter", "Music", "Favourit Songs" };
		String[] subs = { "album_item_sub_fragment", "artist_item_sub_fragment", "fragment_item_sub_fragment",
				"playlist_sub_fragment" };
		for (int i = 0; i < tiles.length; i++) {
			// The album, artist and folder screens share gridview_for_songs. Only the playlist
			// screen uses gridview_for_playlist.
			int gridId = i < 3 ? R.id.gridview_for_songs : R.id.gridview_for_playlist;
			Fragment screen = open(tiles[i]);
			String tag = screen.getTag();
			List<String> cells = shown((AdapterView<?>) screen.getView().findViewById(gridId), R.id.grid_item_label);
			screen.getView().findViewById(R.id.setting_from_main).performClick();
			host.idle();
			// Re-created with Settings over the grid. The theme tap must change the saved theme,
			// which proves Settings works in the new activity.
			welcome = host.recreate();
			View settings = welcome.getFragmentManager().findFragmentByTag("setting_fragment_tag").getView();
			int theme = welcome.sharedread.getInt("current_theme", R.color.theme_1);
			settings.findViewById(R.id.theme).performClick();
			assertNotEquals(theme, welcome.sharedread.getInt("current_theme", R.color.theme_1));
			settings.findViewById(R.id.menuback).performClick();
			host.idle();
			// Leaving Settings must bring back the same grid cells and the playing song's name.
			View view = welcome.getFragmentManager().findFragmentByTag(tag).getView();
			AdapterView<?> grid = (AdapterView<?>) view.findViewById(gridId);
			assertEquals(cells, shown(grid, R.id.grid_item_label));
			assertEquals(PlaySongService.songname, text(view, R.id.playing_song_name));

			tap(host, grid, R.id.grid_item_label, picks[i]);
			view = welcome.getFragmentManager().findFragmentByTag(subs[i]).getView();
			// The header and titles are joined into one string, so one assertEquals checks both
			// after re-creation.
			String before = text(view, R.id.album_name) + shown(songs(view), R.id.title);
			welcome = host.recreate();
			view = welcome.getFragmentManager().findFragmentByTag(subs[i]).getView();
			List<String> songs = shown(songs(view), R.id.title);
			assertEquals(before, text(view, R.id.album_name) + songs);
			// Tapping the last row must play it, with the whole list queued.
			tapRow(songs(view), songs.size() - 1);
			assertPlaying(songs.get(songs.size() - 1), songs);
			// Clears the back stack so the next pass starts from the main tiles.
			welcome.getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	static AdapterView<?> songs(View screen) {
		return (AdapterView<?>) screen.findViewById(R.id.list_for_fragment_songs);
	}

	void addTo(String playlist, String name) {
		// Copies the first row with this song name into the named playlist, with favourite and
		// count 0.
		Song s = welcome.songDataSource.getNameItems("songname", name).get(0);
		welcome.songDataSource.createSong(playlist, s.getSongname(), s.getSongpath(), s.getDuration(),
				s.getArtist_album(), s.getAlbum_name(), s.getFolderName(), 0, 0);
	}

	void search(String text) {
		((EditText) welcome.findViewById(R.id.search_edittext)).setText(text);
		host.idle();
	}

	@Test
	public void typingInTheSearchBoxFiltersTheOpenScreenByNamePrefix() {
		int[] tiles = { R.id.flip_songs, R.id.flip_album, R.id.flip_artist, R.id.flip_folder, R.id.flip_playlist };
		int[] views = { R.id.list_for_songs, R.id.gridview_for_songs, R.id.gridview_for_songs,
				R.id.gridview_for_songs, R.id.gridview_for_playlist };
		String[] typed = { "mid", "n", "the", "do", "m" };
		// These are prefix matches. "mid" finds both Midnight and Midway, "n" finds Northern
		// Lights but not Open Roads, and "m" finds Mostly Played but not Recently Played.
		String[] found = { "Midnight Run|Midway Motel", "Northern Lights", "The Night Owls", "Download",
				"Mostly Played" };
		for (int i = 0; i < tiles.length; i++) {
			AdapterView<?> view = (AdapterView<?>) open(tiles[i]).getView().findViewById(views[i]);
			int label = i == 0 ? R.id.title : R.id.grid_item_label;
			int all = view.getAdapter().getCount();
			search(typed[i]);
			assertEquals(found[i], String.join("|", shown(view, label)));
			search("");
			// Clearing the box must give back the full count.
			assertEquals(all, view.getAdapter().getCount());
			if (i > 0) { // a grid's emptyEditText after a filter shows each cell once
				search(typed[i]);
				welcome.getFragment().emptyEditText();
				assertEquals(all, view.getAdapter().getCount());
			}
			// Returns to the main tiles before the next tile is opened.
			back();
		}
	}

	@Test
	public void nameFilterIgnoresCaseShowsAllForEmptyTextAndSkipsShorterNames() {
		AdapterView<?> songs = (AdapterView<?>) open(R.id.flip_songs).getView().findViewById(R.id.list_for_songs);
		// Upper case text still matches the mixed case name.
		search("MIDWAY");
		assertEquals(List.of("Midway Motel"), shown(songs, R.id.title));
		// Text longer than a name matches nothing, even when it starts with that name ("Aurora").
		search("Aurora Borealis");
		assertEquals(List.of(), shown(songs, R.id.title));
		search("");
		// Empty text shows every sample song.
		assertEquals(host.songs.size(), shown(songs, R.id.title).size());
		back();
		AdapterView<?> albums = (AdapterView<?>) open(R.id.flip_album).getView().findViewById(R.id.gridview_for_songs);
		search("oPEN rOADS");
		assertEquals(List.of("Open Roads"), shown(albums, R.id.grid_item_label));
		// The same rule holds on the album grid: a longer query hides Open Roads.
		search("Open Roads Live");
		assertEquals(List.of(), shown(albums, R.id.grid_item_label));
	}
}
