/*
 * Robolectric tests of the now playing screen (FullScreenFragment) and the volume handling around
 * it. Before each test the sample library is launched, the third song of the songs list is played
 * and now playing is opened, leaving its view in screen. Tests then press buttons, drag seek bars
 * and the flip view, send volume keys and feed the visualiser a capture. They also check the
 * ear-safe cap, which with safe_ear_disable true stops the volume keys from going above five steps
 * below the maximum. click, key and touch idle the main looper after the events. idleFor advances
 * looper time for timed work, and drawnLines counts the lines a view draws on a recording canvas.
 */
package com.prividex.music.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.music.flip.fragments.FullScreenFragment;
import com.music.flip.visualiser.VisualizerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

/** Now playing and the volume keys, and the ear-safe cap. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {

	@Rule
	public TemporaryFolder music = new TemporaryFolder();
	Host host;
	Welcome welcome;
	PlaySongService service;
	/**
	 * songs is the songs screen's view and screen is the now playing fragment's view; both stay
	 * valid while the fragment stays attached.
	 */
	View songs, screen;
	AudioManager audio;

	/** Launches, plays Cold Harbour from the songs screen and opens now playing with its button. */
	@Before
	public void openNowPlaying() throws Exception {
		host = new Host(Host.SAMPLE, music.getRoot());
		welcome = host.launch();
		service = host.service.get();
		audio = (AudioManager) welcome.getSystemService(Context.AUDIO_SERVICE);
		songs = host.openSongs();
		ListView list = (ListView) songs.findViewById(R.id.list_for_songs);
		// Row 2 is Cold Harbour, the title the first assertion below expects.
		list.performItemClick(list.getChildAt(2), 2, 0);
		host.idle();
		open();
		screen = nowPlaying().getView();
	}

	@Test
	public void nowPlayingControls() {
		// title joins the song name and artist views with "|", as the expected strings show.
		assertEquals("Cold Harbour|Ada Rivers", title());
		click(R.id.set_favourit);
		// Checking shuffle stores shuffle_playlist true, and next then goes in list order: Cold
		// Harbour to Midnight Run.
		click(R.id.shuffle);
		assertTrue(welcome.sharedread.getBoolean("shuffle_playlist", false));
		click(R.id.next);
		assertEquals("Midnight Run|The Night Owls", title());
		click(R.id.set_favourit);
		assertEquals("[Cold Harbour, Midnight Run]", SongsScreenTest.names(welcome.songDataSource.getFavouriteSongs()).toString());
		click(R.id.previos);
		assertEquals("Cold Harbour|Ada Rivers", title());
		click(R.id.shuffle);
		assertFalse(welcome.sharedread.getBoolean("shuffle_playlist", true));
		click(R.id.playpause);
		assertFalse(service.mp.isPlaying());
		click(R.id.playpause);
		assertTrue(service.mp.isPlaying());
		SeekBar seek = (SeekBar) screen.findViewById(R.id.musicSeekBar);
		// A tap at the bar's middle seeks; bar progress and player position then agree in whole
		// seconds (position / 1000).
		touch(seek, seek.getWidth() / 2f, seek.getHeight() / 2f, seek.getWidth() / 2f, seek.getHeight() / 2f);
		assertTrue(seek.getProgress() > 60);
		assertEquals(seek.getProgress(), service.mp.getCurrentPosition() / 1000);

		// Starting from mode 1, each click stores the next of 2, 3, 1 in repeat_playlist and
		// toasts its name.
		for (String mode : new String[] { "2 Repeat Current Song", "3 Repeat Off", "1 Repeat Current Playlist" }) {
			click(R.id.repeat);
			assertEquals(mode, welcome.sharedread.getInt("repeat_playlist", 0) + " " + ShadowToast.getTextOfLatestToast());
		}

		// Swiping up flips to the queue page; a tap there plays that song.
		View flip = screen.findViewById(R.id.flip_in_fullfragment);
		// An upward drag from 70% to 20% of the height flips to the queue page, which lists all 9
		// sample songs; row 1 is Borealis Dawn Chorus.
		touch(flip, flip.getWidth() / 3f, flip.getHeight() * 0.7f, flip.getWidth() / 3f, flip.getHeight() * 0.2f);
		ListView queue = (ListView) flip.findViewById(R.id.list_for_songs);
		assertEquals(9, queue.getCount());
		queue.performItemClick(queue.getChildAt(1), 1, 0);
		host.idle();
		assertEquals("Borealis Dawn Chorus|Ada Rivers", title());

		click(R.id.volume_button);
		View popup = screen.findViewById(R.id.volume_cotrol_dialog);
		assertEquals(View.VISIBLE, popup.getVisibility());
		SeekBar volume = (SeekBar) screen.findViewById(R.id.volume_controlseek);
		// The popup's bar spans the music stream's full range, one step per volume index.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
		// The bar is vertical and a touch at 20% of its height sets 4/5 of the maximum in integer
		// steps; with a maximum of 15 that would be 15 * 4 / 5 = 12.
		touch(volume, volume.getWidth() / 2f, volume.getHeight() * 0.2f, volume.getWidth() / 2f, volume.getHeight() * 0.2f);
		assertEquals(volume.getMax() * 4 / 5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// A tap outside the volume area hides the popup again.
		click(R.id.otherthanvolume);
		assertEquals(View.GONE, popup.getVisibility());

		// The visualiser draws the circle bars from what the player's audio session captures.
		VisualizerView visualizer = nowPlaying().visualizer;
		// The platform Visualizer is read from the view's private field to reach its shadow, which
		// can then feed capture data.
		ShadowVisualizer capture = Shadow.extract(ReflectionHelpers.<Visualizer> getField(visualizer, "visualizer"));
		assertEquals(0, drawnLines(visualizer));
		capture.setSource(new ShadowVisualizer.VisualizerSource() {
			@Override
			public int getFft(byte[] fft) {
				// Every FFT byte is 40, so every bar has the same non-zero size, and one capture
				// makes the view draw 16 lines where before it drew none.
				Arrays.fill(fft, (byte) 40);
				return Visualizer.SUCCESS;
			}
		});
		capture.triggerDataCapture();
		assertEquals(16, drawnLines(visualizer));

		click(R.id.equalizer_button);
		// 500 ms of looper time lets the transition finish; the equalizer screen is shown and the
		// now playing container hidden.
		idleFor(500);
		assertTrue(welcome.getFragmentManager().findFragmentByTag("audio_fragment_tag").isVisible());
		assertEquals(View.GONE, welcome.findViewById(R.id.fragmentview_fullscreen).getVisibility());
		// Popping back and reopening now playing restores the starting state before the next
		// button is tried.
		welcome.getFragmentManager().popBackStack();
		open();
		click(R.id.option_button);
		idleFor(500);
		assertTrue(welcome.getFragmentManager().findFragmentByTag("setting_fragment_tag").isVisible());
		assertEquals(View.GONE, welcome.findViewById(R.id.fragmentview_fullscreen).getVisibility());
		welcome.getFragmentManager().popBackStack();
		open();
		// Back with now playing open only closes it; a second back at the songs screen finishes
		// the activity.
		welcome.onBackPressed();
		idleFor(500);
		assertEquals(View.GONE, welcome.findViewById(R.id.fragmentview_fullscreen).getVisibility());
		assertFalse(welcome.isFinishing());
		open();
		click(R.id.slide_down);
		idleFor(500);
		assertEquals(View.GONE, welcome.findViewById(R.id.fragmentview_fullscreen).getVisibility());
		welcome.onBackPressed();
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void closedNowPlayingLeavesTouchesToTheScreenBelow() {
		ListView list = (ListView) songs.findViewById(R.id.list_for_songs);
		// After the slide down, touches on the list must reach the songs underneath rather than
		// the hidden now playing view.
		host.tap(screen.findViewById(R.id.slide_down));
		idleFor(500);
		host.tap(list.getChildAt(1));
		// songname is a static on PlaySongService, so it can be read without the service instance.
		assertEquals("Borealis Dawn Chorus", PlaySongService.songname);
		host.tap(songs.findViewById(R.id.now_playing));
		key(KeyEvent.KEYCODE_BACK);
		idleFor(500);
		host.tap(list.getChildAt(0));
		assertEquals("Aurora", PlaySongService.songname);
		assertTrue(service.mp.isPlaying());
	}

	@Test
	public void theElapsedTimeStopsWithTheScreen() {
		TextView elapsed = (TextView) screen.findViewById(R.id.time_filled);
		idleFor(3000);
		// Elapsed time shows minutes and seconds unpadded; after 3000 ms it reads "0 : 3".
		assertEquals("0 : 3", elapsed.getText().toString());
		// After the activity is destroyed the label stops updating, although the service keeps the
		// song playing.
		host.activity.pause().stop().destroy(); // the app is left; the song plays on
		idleFor(3000);
		assertEquals("0 : 3", elapsed.getText().toString());
		assertTrue(service.mp.isPlaying());
	}

	@Test
	public void volumeKeysMoveTheBar() {
		click(R.id.volume_button);
		SeekBar volume = (SeekBar) screen.findViewById(R.id.volume_controlseek);
		// With the popup open, each key press moves the bar and the music stream by one step.
		int start = volume.getProgress();
		key(KeyEvent.KEYCODE_VOLUME_UP);
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(start + 2, volume.getProgress());
		assertEquals(start + 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(start + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		welcome.editor.putBoolean("safe_ear_disable", true).commit();
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Starts at max - 5, the cap's limit, so the next up press is refused and a warning dialog
		// shows.
		volume.setProgress(max - 5);
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(max - 5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("High Volume: Ear safe Mode is Enabled", shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
	}

	@Test
	public void noEarSafeCapWhenOffOrAtTheLimit() {
		click(R.id.volume_button);
		SeekBar volume = (SeekBar) screen.findViewById(R.id.volume_controlseek);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// With the cap off, max - 1 goes up to max; with it on, max - 6 may still go up to max - 5
		// without a warning.
		volume.setProgress(max - 1);
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		welcome.editor.putBoolean("safe_ear_disable", true).commit();
		volume.setProgress(max - 6);
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(max - 5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	FullScreenFragment nowPlaying() {
		return (FullScreenFragment) welcome.getFragmentManager().findFragmentByTag(Welcome.FULL_SCREEN_FRAGMENT_TAG);
	}

	void open() {
		songs.findViewById(R.id.now_playing).performClick();
		host.idle();
	}

	String title() {
		return SongsScreenTest.texts(screen, R.id.song_name, R.id.song_artist);
	}

	void click(int id) {
		screen.findViewById(id).performClick();
		host.idle();
	}

	void key(int code) {
		// Down and up both go through the activity, so its key handling sees a complete press.
		welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		host.idle();
	}

	void touch(View v, float x0, float y0, float x1, float y1) {
		// All three events share the down time t; the move comes 20 ms later at the midpoint and
		// the up 40 ms later at the end point, so equal start and end points make a tap.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x1, y1, 0));
		host.idle();
	}

	static int drawnLines(View v) {
		// The bitmap matches the view's size; the legacy shadow canvas records draw calls instead
		// of drawing, and the count is of lines drawn with a paint.
		Canvas canvas = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
		v.draw(canvas);
		return ((ShadowLegacyCanvas) Shadow.extract(canvas)).getLinePaintHistoryCount();
	}

	static void idleFor(long ms) {
		// Advances the main looper's clock by ms and runs every task that falls due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
