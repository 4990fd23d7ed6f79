// Stand-in for the device's MediaStore audio provider (authority "media"), which Robolectric lacks.
// The host registers it (in tests and the start): Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package com.music.flip.host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The songs of MediaStore.Audio.Media.EXTERNAL_CONTENT_URI (content://media/external/audio/media)
 * in an in-memory SQLite table with MediaStore's column names, so the app's own selections run on
 * it as they are. A uri ending in a row id (.../media/ID) deletes that row.
 */
public class MediaStoreProvider extends ContentProvider {

	static final String TABLE = "audio";

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, artist TEXT,"
				+ " album TEXT, _data TEXT, _display_name TEXT, duration INTEGER, is_music INTEGER DEFAULT 1,"
				+ " date_added INTEGER DEFAULT (strftime('%s','now')), composer TEXT, track INTEGER, year INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(TABLE, null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (uri.getPathSegments().size() > 3) {
			selection = "_id=?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
		}
		return db.delete(TABLE, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(TABLE, values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Inserts one row per song of a library file and creates each song's (empty) file under
	 * musicRoot, as the device holds the files. The file is UTF-8, one song a line, fields
	 * separated by tabs: title, artist, album, path under musicRoot, duration (ms), date_added
	 * (seconds), composer, track, year; blank lines and lines starting with # are skipped.
	 * Returns each seeded song's absolute path with its duration in ms, in file order.
	 */
	public static Map<String, Integer> seed(ContentResolver resolver, File library, File musicRoot) throws IOException {
		Map<String, Integer> durations = new LinkedHashMap<String, Integer>();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(library), "UTF-8"));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().isEmpty() || line.startsWith("#"))
					continue;
				String[] f = line.split("\t", -1);
				File file = new File(musicRoot, f[3]);
				file.getParentFile().mkdirs();
				file.createNewFile();
				ContentValues values = new ContentValues();
				values.put(MediaStore.Audio.Media.TITLE, f[0]);
				values.put(MediaStore.Audio.Media.ARTIST, f[1]);
				values.put(MediaStore.Audio.Media.ALBUM, f[2]);
				values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
				values.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
				values.put(MediaStore.Audio.Media.DURATION, Integer.valueOf(f[4]));
				values.put(MediaStore.Audio.Media.DATE_ADDED, Long.valueOf(f[5]));
				values.put(MediaStore.Audio.Media.COMPOSER, f[6]);
				values.put(MediaStore.Audio.Media.TRACK, Integer.valueOf(f[7]));
				values.put(MediaStore.Audio.Media.YEAR, Integer.valueOf(f[8]));
				resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				durations.put(file.getAbsolutePath(), Integer.valueOf(f[4]));
			}
		} finally {
			in.close();
		}
		return durations;
	}
}
