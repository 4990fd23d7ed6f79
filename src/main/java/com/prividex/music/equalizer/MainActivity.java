/*
 * Inflates the main screen and gives each of its five flip controllers an adapter. Four of the
 * adapters are filled at once from the host Welcome's songDataSource, so that source must be open
 * before this view is made. The songs adapter is kept in a public field so callers can reach it
 * after creation.
 */
package com.prividex.music.equalizer;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aphidmobile.flip.FlipViewController;
import com.music.flip.flipadapters.AlbumBaseAdapter;
import com.music.flip.flipadapters.ArtistBaseAdapter;
import com.music.flip.flipadapters.FolderBaseAdapter;
import com.music.flip.flipadapters.PlayListBaseAdapter;
import com.music.flip.flipadapters.SongsBaseAdapter;

/**
 * The main screen: five flip tiles (songs, albums, artists, folders, playlists), each a
 * FlipViewController fed by its adapter from the song database.
 */
public class MainActivity extends Fragment {

	public SongsBaseAdapter songsBaseAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_activity, container, false);
		// The cast requires the fragment to be hosted by Welcome.
		Welcome welcome = (Welcome) getActivity();

		FlipViewController songsFlip = (FlipViewController) view.findViewById(R.id.flip_songs);
		FlipViewController albumFlip = (FlipViewController) view.findViewById(R.id.flip_album);
		FlipViewController artistFlip = (FlipViewController) view.findViewById(R.id.flip_artist);
		FlipViewController folderFlip = (FlipViewController) view.findViewById(R.id.flip_folder);
		FlipViewController playlistFlip = (FlipViewController) view.findViewById(R.id.flip_playlist);

		// Each adapter gets the controller it is set on, so a loaded cover refreshes that page.
		songsBaseAdapter = new SongsBaseAdapter(welcome, songsFlip);
		songsFlip.setAdapter(songsBaseAdapter);
		// getNames gives each distinct album, artist or folder value once, sorted ignoring case,
		// so a name found on many rows is passed only once.
		albumFlip.setAdapter(new AlbumBaseAdapter(welcome, albumFlip,
				welcome.songDataSource.getNames("songalbumname")));
		artistFlip.setAdapter(new ArtistBaseAdapter(welcome, artistFlip,
				welcome.songDataSource.getNames("songalbumartist")));
		folderFlip.setAdapter(new FolderBaseAdapter(welcome, folderFlip,
				welcome.songDataSource.getNames("songfoldername")));
		// getAllSongs groups by playlist name, so this adapter gets one Song per playlist,
		// playlist_all_songs included.
		playlistFlip.setAdapter(new PlayListBaseAdapter(welcome, playlistFlip,
				welcome.songDataSource.getAllSongs()));
		return view;
	}
}
