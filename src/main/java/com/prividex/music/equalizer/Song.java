/*
 * Carries one song row between the database, the screens and the service, and is Serializable so
 * it can go into a Bundle or Intent extra. The id stays 0 until setId, which SongDataSource calls
 * with the row's _id.
 */
package com.prividex.music.equalizer;

import java.io.Serializable;

/**
 * One row of table_for_new_media_player: a song in one playlist. The id is the row's _id.
 */
public class Song implements Serializable {

	private long id;
	private String songname;
	private String songpath;
	private String playlistname;
	private long duration;
	private String artist_album;
	private String album_name;
	private String folderName;
	private int favourite;
	private int count;

	/**
	 * The arguments run name, path, playlist, unlike the table's column order, so cursorToSong
	 * passes columns 2, 3 and 1 first.
	 */
	public Song(String songname, String songpath, String playlistname,
			long duration, String artist_album, String album_name,
			String folderName, int favourite, int count) {
		this.songname = songname;
		this.songpath = songpath;
		this.playlistname = playlistname;
		this.duration = duration;
		this.artist_album = artist_album;
		this.album_name = album_name;
		this.folderName = folderName;
		// Rows read through SongDataSource arrive with 0 here, because isFavouriteSong reads the
		// flag from the table.
		this.favourite = favourite;
		this.count = count;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getSongname() {
		return songname;
	}

	public String getSongpath() {
		return songpath;
	}

	public String getPlaylistname() {
		return playlistname;
	}

	public long getDuration() {
		return duration;
	}

	public String getArtist_album() {
		return artist_album;
	}

	public String getAlbum_name() {
		return album_name;
	}

	public String getFolderName() {
		return folderName;
	}

	public int getFavourite() {
		return favourite;
	}

	public void setFavourite(int favourite) {
		this.favourite = favourite;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
