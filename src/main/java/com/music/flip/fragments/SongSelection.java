/*
 * Lets the user pick music tracks from the device and save them under a new playlist name in a
 * local SQLite table. onCreate opens the database, lists every MediaStore track flagged as music
 * through SongsAdapter2, and reads the existing playlist names once. The save handler rejects an
 * empty name, a name already in use or an empty selection with a dialog. Otherwise it inserts one
 * row per checked track via createSong, broadcasts the name locally, finishes and closes the
 * helper. Cancel reports RESULT_CANCELED, and the back key only shows a reminder dialog.
 */
package com.music.flip.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prividex.music.equalizer.R;
import com.prividex.music.equalizer.Song;
import com.music.flip.database.MySQLiteHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SongSelection extends Activity {

	/**
	 * Writable handle set by open(); createSong and getAllSongs query through it, so open() has to
	 * run before either.
	 */
	public SQLiteDatabase database;
	SongsAdapter2 songsadapter;
	/**
	 * Device tracks in MediaStore order; the adapter is built on this same list, so the positions
	 * it records in selectedItems index straight into it.
	 */
	List<Song> songsList;
	private MySQLiteHelper dbHelper;
	public static final String PLAYLIST_NAME = "playlist_name";

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Closing the helper ends use of database; each exit path calls this right after finish().
	 */
	public void close() {
		dbHelper.close();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.songs_in_listview);
		ListView listview = (ListView) findViewById(R.id.list_for_songs);
		dbHelper = new MySQLiteHelper(getBaseContext());
		// A failure to open is only printed and leaves database null, which getAllSongs and
		// createSong below depend on.
		try {
			open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		songsList = getAllSongsFromDevice();
		Log.i("media", "SongsFragmentoncreate");
		songsadapter = new SongsAdapter2(SongSelection.this, songsList);
		listview.setAdapter(songsadapter);

		LinearLayout save_linear = (LinearLayout) findViewById(R.id.save_linear);
		save_linear.setVisibility(View.VISIBLE);
		Button save = (Button) findViewById(R.id.save);
		Button cancel = (Button) findViewById(R.id.cancel);
		final EditText editText = (EditText) findViewById(R.id.edit);
		editText.setVisibility(View.VISIBLE);

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED, returnIntent);
				finish();
				close();
			}
		});

		// Captured once here, so only playlists stored before this screen opened are checked for
		// duplicates.
		final List<Song> alllistname = getAllSongs();
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// matches("") is true only for an empty string, so a name made of spaces such as "
				// " counts as entered.
				if (!editText.getText().toString().matches("")) {
					boolean similarname = false;
					// Exact, case-sensitive comparison: "Rock" and "rock" count as different
					// playlists.
					for (int i = 0; i < alllistname.size(); i++) {
						if (editText.getText().toString()
								.equals(alllistname.get(i).getPlaylistname())) {
							similarname = true;
							break;
						}
					}
					if (similarname == true) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								SongSelection.this)
								.setMessage("Playlist Exists")
								.setTitle("Change Name")
								.setPositiveButton("ok",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										});
						builder.show();

					} else {

						// selectedItems holds row positions in tick order, e.g. [3, 0] if row 3
						// was ticked before row 0, and rows are inserted in that order.
						if (songsadapter.selectedItems.size() > 0) {
							String playlist_name = editText.getText()
									.toString();
							for (int i = 0; i < songsadapter.selectedItems
									.size(); i++) {
								Log.i("tag", "saving objects "
										+ songsadapter.selectedItems.size());
								// Each checked track becomes one row with favourite set to 0; the
								// folder name is the last directory of the path, e.g.
								// "/sdcard/Music/Jazz/a.mp3" gives "Jazz".
								createSong(
										playlist_name,
										songsList
												.get(songsadapter.selectedItems
														.get(i)).getSongname(),
										songsList
												.get(songsadapter.selectedItems
														.get(i)).getSongpath(),
										songsList
												.get(songsadapter.selectedItems
														.get(i)).getDuration(),
										songsList
												.get(songsadapter.selectedItems
														.get(i))
												.getArtist_album(),
										songsList
												.get(songsadapter.selectedItems
														.get(i)).getAlbum_name(),
										new File(
												songsList
														.get(songsadapter.selectedItems
																.get(i))
														.getSongpath())
												.getParentFile().getName(),
										0, songsList
												.get(songsadapter.selectedItems
														.get(i)).getCount());
							}
							// The name goes back through a local broadcast with action "action"
							// instead of setResult, so only receivers registered with
							// LocalBroadcastManager for that action get it.
							Intent returnIntent = new Intent("action");
							returnIntent.putExtra(PLAYLIST_NAME, playlist_name);
							LocalBroadcastManager.getInstance(SongSelection.this)
									.sendBroadcast(returnIntent);
							finish();
							close();
						} else {

							AlertDialog.Builder builder = new AlertDialog.Builder(
									SongSelection.this)
									.setMessage("Select Songs")
									.setTitle("To create playlist select songs.")
									.setPositiveButton(
											"ok",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.cancel();
												}
											});
							builder.show();
						}
					}
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							SongSelection.this)
							.setMessage("Enter Playlist Name")
							.setTitle("User Input")
							.setPositiveButton("ok",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									});
					builder.show();
				}
			}
		});
	}

	// creating songs
	public void createSong(String playlistname, String songname,
			String songpath, long duration, String artist_album,
			String album_name, String folder_name, int favourite_song, int count) {
		// Builds one row for table_for_new_media_player; the keys must match that table's column
		// names. insert returns -1 on failure, and the id is only logged, so the caller never
		// learns whether the row was written.
		ContentValues values = new ContentValues();
		Log.i("val", "value " + "playlistname" + playlistname + " songname "
				+ songname + " songpath " + songpath + " duration " + duration
				+ " artist_album " + artist_album);
		values.put("playlistname", playlistname);
		values.put("songname", songname);
		values.put("songpath", songpath);
		values.put("songduration", duration);
		values.put("songalbumartist", artist_album);
		values.put("songalbumname", album_name);
		values.put("songfoldername", folder_name);
		values.put("favouritesong", favourite_song);
		values.put("songplayedcount", count);
		long insertId = database.insert("table_for_new_media_player", null, values);
		Log.i("tag", "value of insert id is " + insertId);
	}

	public List<Song> getAllSongsFromDevice() {
		List<Song> allsongs = new ArrayList<Song>();
		// Keeps only rows MediaStore marks as music, leaving out other audio whose IS_MUSIC is 0.
		String is_music = MediaStore.Audio.Media.IS_MUSIC + " != 0";
		String[] projection = { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM };
		// managedQuery leaves the cursor to the activity to manage, so it is not closed here.
		// Indices follow the projection: 1 artist, 2 title, 3 file path, 5 duration in ms, 6
		// album; _ID and display name are fetched but not read.
		Cursor cursor = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				projection, is_music, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Every device track gets "all_songs_play" in the third constructor slot and 0 for
				// the last two values.
				allsongs.add(new Song(cursor.getString(2), cursor.getString(3),
						"all_songs_play", cursor.getLong(5),
						cursor.getString(1), cursor.getString(6), new File(
								cursor.getString(3)).getParentFile().getName(),
						0, 0));
			}
		}
		return allsongs;
	}

	public List<Song> getAllSongs() {
		List<Song> songlist = new ArrayList<Song>();
		// Distinct query grouped by playlistname, so one row per playlist comes back: three rows
		// of one playlist and two of another yield two songs, and SQLite picks which row stands
		// for each group.
		Cursor allsongs = database.query(true, "table_for_new_media_player",
				new String[] { "*" }, null, null,
				"playlistname", null, null, null);

		if (allsongs != null && allsongs.getCount() > 0) {
			while (allsongs.moveToNext()) {
				Song song = cursorToSong(allsongs);
				songlist.add(song);
			}
		}
		allsongs.close();
		return songlist;
	}

	/**
	 * Reads by column position, so it depends on the table's column order: 0 id, 1 into the slot
	 * device tracks fill with "all_songs_play", 2 name, 3 path, 4 duration, 5 artist, 6 album.
	 */
	public Song cursorToSong(Cursor cursor) {
		Song song = new Song(cursor.getString(2), cursor.getString(3),
				cursor.getString(1), cursor.getLong(4), cursor.getString(5),
				cursor.getString(6), new File(cursor.getString(3))
						.getParentFile().getName(), 0, 0);
		song.setId(cursor.getLong(0));
		return song;
	}

	/**
	 * Overrides back so it does not finish the activity; only the save or cancel button leaves the
	 * screen.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				SongSelection.this)
				.setMessage("To save playlist select save button")
				.setTitle("Save Playlist")
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.show();
	}
}
