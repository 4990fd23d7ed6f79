/*
 * Callback pair for reacting when playback starts or pauses.
 */
package com.music.flip.interfaces;

public interface OnPlayPauseChangeListener {
	
	public void onPlay();
	
	public void OnPause();

}
