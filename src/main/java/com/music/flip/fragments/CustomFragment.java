/*
 * Fragment base whose search-text and play-state callbacks do nothing, so subclasses override only
 * the ones they need.
 */
package com.music.flip.fragments;

import android.app.Fragment;

public class CustomFragment extends Fragment {

	public void changeSongsList(CharSequence s, int start, int before,
			int count, String edittext) {

	}

	public void emptyEditText() {

	}

	public void pauseStateChanged(boolean playing) {
	
	}
	
	
}
