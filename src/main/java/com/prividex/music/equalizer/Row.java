package com.prividex.music.equalizer;

/**
 * One row of a list or one flip page: its title, artist and duration texts, the song path its
 * cover is read from, and the category it belongs to.
 */
public class Row {
	public String mText;
	public String mArtistText;
	public String mDurationText;
	public String mBitmapUrl;
	public String mType;
}
