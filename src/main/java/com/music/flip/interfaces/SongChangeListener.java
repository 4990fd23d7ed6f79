/*
 * Callback fired when the current song changes, with no arguments.
 */
package com.music.flip.interfaces;

public interface SongChangeListener {
	
	public void onSongChange();

}
