/*
 * Makes playlists on SongSelection as a person would and checks what Welcome's database and
 * playlists grid show afterwards. setUp builds a Host on the sample library, and launch opens the
 * playlists screen and keeps its grid in playlists. addPlaylist clicks the add button, takes the
 * Intent Welcome started and builds SongSelection from it, because Robolectric records started
 * activities rather than launching them. check, save and search act through the views and idle the
 * host afterwards, and latestMessage reads the newest alert dialog, where SongSelection shows why
 * a save was refused.
 */
package com.prividex.music.equalizer;

import static com.prividex.music.equalizer.CategoryScreensTest.shown;
import static com.prividex.music.equalizer.CategoryScreensTest.tap;
import static com.prividex.music.equalizer.LibraryJobsTest.names;
import static com.prividex.music.equalizer.LibraryJobsTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.music.flip.fragments.SongSelection;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** A new playlist made on SongSelection, opened from the playlists screen's add button. */
@RunWith(RobolectricTestRunner.class)
public class NewPlaylistTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * launch sets welcome and playlists again each time, because a new Welcome has new views.
	 */
	Host host;
	Welcome welcome;
	AdapterView<?> playlists;

	@Before
	public void setUp() throws Exception {
		host = new Host(Host.SAMPLE, tmp.newFolder("music"));
		launch();
	}

	/** Launches and opens the playlists screen from its main tile. */
	void launch() throws Exception {
		welcome = host.launch();
		tile(welcome, R.id.flip_playlist).findViewById(R.id.addfragmentview).performClick();
		host.idle();
		playlists = (AdapterView<?>) welcome.getFragment().getView().findViewById(R.id.gridview_for_playlist);
	}

	/** Taps the playlists screen's add button and opens the screen it starts. */
	SongSelection addPlaylist() {
		welcome.getFragment().getView().findViewById(R.id.addnew_playlist).performClick();
		// Takes the next recorded start, so every call needs a fresh click first.
		Intent started = shadowOf(welcome).getNextStartedActivity();
		assertEquals(SongSelection.class.getName(), started.getComponent().getClassName());
		// setup runs create, start and resume; the idle then runs the queued background work and
		// main-looper messages.
		SongSelection selection = Robolectric.buildActivity(SongSelection.class, started).setup().get();
		host.idle();
		return selection;
	}

	void check(SongSelection selection, int... rows) {
		ListView list = (ListView) selection.findViewById(R.id.list_for_songs);
		for (int row : rows) {
			// Scrolls so the row is on screen and lays it out; the child index is the row minus
			// the first visible position, so row 8 with position 6 first is child 2.
			list.setSelection(row);
			host.idle();
			// The check box toggles, so checking the same row twice leaves it unchecked.
			list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.check).performClick();
		}
	}

	void save(SongSelection selection, String name) {
		((EditText) selection.findViewById(R.id.edit)).setText(name);
		selection.findViewById(R.id.save).performClick();
		host.idle();
	}

	void search(String text) {
		((EditText) welcome.findViewById(R.id.search_edittext)).setText(text);
		host.idle();
	}

	String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void checkedSongsSavedUnderANameBecomeANewTileOfThePlaylistsGrid() {
		SongSelection selection = addPlaylist();
		assertEquals(host.songs.size(), ((AdapterView<?>) selection.findViewById(R.id.list_for_songs)).getCount());
		// Rows 6, 0 and 8 are checked, then 8 is unchecked, leaving rows 0 and 6, which are saved
		// as Aurora and Overpass.
		check(selection, 6, 0, 8);
		check(selection, 8);
		save(selection, "Road Trip");

		assertTrue(selection.isFinishing());
		assertEquals(List.of("Aurora", "Overpass"), names(welcome.songDataSource.getSelectedSongs("Road Trip")));
		// The three built-in playlists come first and the new one is added after them.
		assertEquals(List.of("Recently Played", "Mostly Played", "Favourit Songs", "Road Trip"),
				shown(playlists, R.id.grid_item_label));
		// With "R" typed in Welcome's search box, the grid keeps only these two tiles.
		search("R");
		assertEquals(List.of("Recently Played", "Road Trip"), shown(playlists, R.id.grid_item_label));
		search("");
		tap(host, playlists, R.id.grid_item_label, "Road Trip");
		View songs = welcome.getFragmentManager().findFragmentByTag("playlist_sub_fragment").getView();
		assertEquals(List.of("Aurora", "Overpass"),
				shown((AdapterView<?>) songs.findViewById(R.id.list_for_fragment_songs), R.id.title));
		songs.findViewById(R.id.back).performClick();
		host.idle();

		SongSelection again = addPlaylist();
		// Back is refused with a message and the screen stays open, while cancel finishes it with
		// RESULT_CANCELED.
		again.onBackPressed();
		assertEquals("To save playlist select save button", latestMessage());
		assertFalse(again.isFinishing());
		check(again, 1);
		again.findViewById(R.id.cancel).performClick();
		assertTrue(again.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
		// The count stays at 2, so the row checked before cancel was not saved.
		assertEquals(2, welcome.songDataSource.getAllSongs().size());
	}

	@Test
	public void aPlaylistSavedAfterTheAppWasReopenedBecomesATile() throws Exception {
		// Back leaves the app and the activity is destroyed, but host.service stays set, so launch
		// builds a new Welcome bound to the same running service.
		welcome.onBackPressed(); // leaves the app; the service keeps running
		host.activity.pause().stop().destroy();
		launch();
		SongSelection selection = addPlaylist();
		check(selection, 0);
		save(selection, "Road Trip");
		assertEquals(List.of("Recently Played", "Mostly Played", "Favourit Songs", "Road Trip"),
				shown(playlists, R.id.grid_item_label));
	}

	@Test
	public void aSongWithNoLengthOnTheDeviceCanBeAdded() throws Exception {
		// The row has a title and a path only, with no DURATION and no media info for the player.
		ContentValues row = new ContentValues(); // the device recorded no duration for it
		row.put(MediaStore.Audio.Media.TITLE, "Field Notes");
		row.put(MediaStore.Audio.Media.DATA, tmp.newFile("notes.mp3").getAbsolutePath());
		welcome.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
		SongSelection selection = addPlaylist();
		// The inserted song is expected at list position 9.
		check(selection, 9);
		save(selection, "Notes");
		assertEquals(List.of("Field Notes"), names(welcome.songDataSource.getSelectedSongs("Notes")));
	}

	@Test
	public void aPlaylistNeedsANameNotTakenAndAtLeastOneSong() {
		SongSelection selection = addPlaylist();
		check(selection, 2);
		save(selection, "First");
		selection = addPlaylist();

		// The refusals come one per save: first with no song checked, then with an empty name,
		// then with a name already taken.
		save(selection, "Second");
		assertEquals("Select Songs", latestMessage());
		check(selection, 0);
		save(selection, "");
		assertEquals("Enter Playlist Name", latestMessage());
		save(selection, "First");
		assertEquals("Playlist Exists", latestMessage());

		// Each refused save leaves SongSelection open, and only "First" is stored, holding the
		// song from row 2.
		assertFalse(selection.isFinishing());
		assertEquals(2, welcome.songDataSource.getAllSongs().size());
		assertEquals(List.of("Cold Harbour"), names(welcome.songDataSource.getSelectedSongs("First")));
	}
}
