package com.prividex.music.equalizer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the app on a library file (-Dlibrary=..., the sample by default), prints
 * what the main screen shows and writes a picture of the window to target/start.png. Not part of
 * the test run; run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		File library = new File(System.getProperty("library", Host.SAMPLE.getPath()));
		Host host = new Host(library, new File("target/music"));
		Welcome welcome = host.launch();
		View main = welcome.getFragmentManager().findFragmentByTag("main").getView();
		System.out.println("Main screen of " + library + " (" + host.songs.size() + " songs):");
		for (int id : new int[] { R.id.flip_songs, R.id.flip_album, R.id.flip_artist, R.id.flip_folder,
				R.id.flip_playlist }) {
			View tile = main.findViewById(id);
			System.out.println("  " + ((TextView) tile.findViewById(R.id.type)).getText() + ": "
					+ ((TextView) tile.findViewById(R.id.title)).getText());
		}
		View window = welcome.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		FileOutputStream out = new FileOutputStream("target/start.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture of the window: target/start.png");
	}
}
