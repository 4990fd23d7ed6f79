package com.music.flip.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.prividex.music.equalizer.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens' access to table_for_new_media_player. Methods named as in PlaySongService and
 * SongSelection return the same rows in the same order. open() must run before any of them.
 */
public class SongDataSource {

	private static final String TABLE = "table_for_new_media_player";
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;

	public SongDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public void createSong(String playlistname, String songname,
			String songpath, long duration, String artist_album,
			String album_name, String folder_name, int favourite_song, int count) {
		ContentValues values = new ContentValues();
		values.put("playlistname", playlistname);
		values.put("songname", songname);
		values.put("songpath", songpath);
		values.put("songduration", duration);
		values.put("songalbumartist", artist_album);
		values.put("songalbumname", album_name);
		values.put("songfoldername", folder_name);
		values.put("favouritesong", favourite_song);
		values.put("songplayedcount", count);
		database.insert(TABLE, null, values);
	}

	public void deleteSong(Song song) {
		database.delete(TABLE, "_id = ?", new String[] { String.valueOf(song.getId()) });
	}

	/**
	 * One Song per playlist name, playlist_all_songs included, as SongSelection.getAllSongs.
	 */
	public List<Song> getAllSongs() {
		return toSongs(database.query(true, TABLE, new String[] { "*" }, null, null,
				"playlistname", null, null, null));
	}

	public List<Song> getSelectedSongs(String playlist_name) {
		return getNameItems("playlistname", playlist_name);
	}

	/**
	 * columnName must be a column of the table. Sorted by song name, ignoring case.
	 */
	public List<Song> getNameItems(String columnName, String itemname) {
		return toSongs(database.query(TABLE, new String[] { "*" }, columnName + " = ?",
				new String[] { itemname }, null, null, "LOWER(songname)"));
	}

	/**
	 * The distinct values of columnName, sorted ignoring case.
	 */
	public List<String> getNames(String columnName) {
		List<String> names = new ArrayList<String>();
		Cursor cursor = database.query(true, TABLE, new String[] { columnName }, null, null,
				null, null, "LOWER(" + columnName + ")", null);
		while (cursor.moveToNext()) {
			names.add(cursor.getString(0));
		}
		cursor.close();
		return names;
	}

	/**
	 * The alphabetically first song whose columnName equals itemname, or null.
	 */
	public Song getOnlyFirstItem(String columnName, String itemname) {
		List<Song> songs = getNameItems(columnName, itemname);
		return songs.size() > 0 ? songs.get(0) : null;
	}

	/**
	 * A null path gives a placeholder song, a path with no row gives null; of several rows, the
	 * last one wins, as in PlaySongService.
	 */
	public Song getCurrentSong(String songpath) {
		if (songpath == null) {
			return new Song("No Song Selected", "", "", 0, "", "", "", 0, 0);
		}
		List<Song> songs = getNameItems("songpath", songpath);
		return songs.size() > 0 ? songs.get(songs.size() - 1) : null;
	}

	/**
	 * The same row id as PlaySongService.getId: it steps two rows at a time, so of several rows
	 * for the path it keeps the last of the 1st, 3rd, 5th... 0 when there is none.
	 */
	public int getId(String songpath) {
		int index = 0;
		Cursor cursor = database.query(TABLE, new String[] { "*" }, "songpath = ?",
				new String[] { songpath }, null, null, null);
		while (cursor.moveToNext()) {
			index = cursor.getInt(0);
			cursor.moveToNext();
		}
		cursor.close();
		return index;
	}

	public void setFavouriteSong(int id, int favourite) {
		ContentValues values = new ContentValues();
		values.put("favouritesong", favourite);
		database.update(TABLE, values, "_id = ?", new String[] { String.valueOf(id) });
	}

	public boolean isFavouriteSong(String songpath) {
		Cursor cursor = database.query(TABLE, new String[] { "_id" },
				"songpath = ? AND favouritesong = 1", new String[] { songpath }, null, null, null);
		boolean favourite = cursor.getCount() > 0;
		cursor.close();
		return favourite;
	}

	public List<Song> getFavouriteSongs() {
		return toSongs(database.query(TABLE, new String[] { "*" }, "favouritesong = 1", null,
				null, null, "LOWER(songname)"));
	}

	/**
	 * Songs played so far, the last played first. Only the row the service updates holds the
	 * order, so each played song comes once.
	 */
	public List<Song> getRecentlyPlayed() {
		return toSongs(database.query(TABLE, new String[] { "*" }, "columnsongplayedlast > 0",
				null, null, null, "columnsongplayedlast DESC"));
	}

	/**
	 * Every song of playlist_all_songs, the most played first (unplayed ones included). Playlist
	 * rows copy the count when added, so they are left out.
	 */
	public List<Song> getMostlyPlayedSong() {
		return toSongs(database.query(TABLE, new String[] { "*" }, "playlistname = ?",
				new String[] { "playlist_all_songs" }, null, null, "songplayedcount DESC"));
	}

	private List<Song> toSongs(Cursor cursor) {
		List<Song> songs = new ArrayList<Song>();
		while (cursor.moveToNext()) {
			songs.add(cursorToSong(cursor));
		}
		cursor.close();
		return songs;
	}

	/**
	 * Columns by position, as SongSelection and PlaySongService read them. The favourite flag
	 * stays 0 as in theirs (isFavouriteSong reads it from the table), so a song copied into a
	 * playlist does not become a second favourite.
	 */
	private Song cursorToSong(Cursor cursor) {
		Song song = new Song(cursor.getString(2), cursor.getString(3), cursor.getString(1),
				cursor.getLong(4), cursor.getString(5), cursor.getString(6), cursor.getString(7),
				0, cursor.getInt(9));
		song.setId(cursor.getLong(0));
		return song;
	}
}
