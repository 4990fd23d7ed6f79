/*
 * Creates the SQLite file that holds every song row, one per song per playlist. It builds its one
 * table on first open and, when DATABASE_VERSION rises, drops the table and builds it again.
 */
package com.music.flip.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds table_for_new_media_player, one row per song per playlist. The column order is fixed:
 * SongSelection.cursorToSong and PlaySongService.getMostRecentlyPlayed read columns by position.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "new_media_player.db";
	private static final int DATABASE_VERSION = 1;

	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id comes first and the other columns keep this order. The last three default to 0, so a
		// row made by createSong has columnsongplayedlast 0 and stays out of getRecentlyPlayed.
		db.execSQL("create table table_for_new_media_player ("
				+ "_id integer primary key autoincrement, "
				+ "playlistname text, songname text, songpath text, "
				+ "songduration integer, songalbumartist text, "
				+ "songalbumname text, songfoldername text, "
				+ "favouritesong integer default 0, "
				+ "songplayedcount integer default 0, "
				+ "columnsongplayedlast integer default 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists table_for_new_media_player");
		onCreate(db);
	}
}
