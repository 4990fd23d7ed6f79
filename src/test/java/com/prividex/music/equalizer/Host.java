package com.prividex.music.equalizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.music.flip.flipadapters.SongsBaseAdapter;
import com.music.flip.host.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The host's part that Android plays for the app, done under Robolectric for the start and the
 * tests: the device's music (the MediaStore stand-in seeded from a library file, each song's
 * length told to the media player), launching Welcome as the launcher does, and creating and
 * binding PlaySongService when Welcome asks for it. AsyncTask work waits until idle() runs it.
 */
public class Host {

	/** The sample library that ships beside the MediaStore stand-in. */
	public static final File SAMPLE = new File("stubs/com/music/flip/host/sample-library.tsv");

	public final Application app = RuntimeEnvironment.getApplication();
	/** Each seeded song's path with its duration in ms, in library order. */
	public final Map<String, Integer> songs;
	public ServiceController<PlaySongService> service;
	public ActivityController<Welcome> activity;
	public Welcome welcome;
	private final List<Runnable> background = new ArrayList<Runnable>();

	public Host(File library, File musicRoot) throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		songs = MediaStoreProvider.seed(app.getContentResolver(), library, musicRoot);
		for (Map.Entry<String, Integer> song : songs.entrySet()) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getKey()),
					new ShadowMediaPlayer.MediaInfo(song.getValue(), 0));
		}
	}

	/**
	 * Starts Welcome. On the first run the import works on a background thread and Welcome starts
	 * and binds the service once it is done, so the service is created then; on later runs it is
	 * already there.
	 */
	public Welcome launch() throws Exception {
		if (service == null && app.getSharedPreferences("setting", 0).getInt(Welcome.COUNT_TO_CREATE_DATABASE, 0) == 1) {
			createService();
		}
		activity = Robolectric.buildActivity(Welcome.class).setup();
		welcome = activity.get();
		if (service == null) {
			runBackground();
			createService();
		}
		idle();
		return welcome;
	}

	/** Welcome and the service end, as when the system stops the app; the next launch is a cold start. */
	public void stop() {
		activity.pause().stop().destroy();
		service.destroy();
		service = null;
	}

	/**
	 * Created as Android does when Welcome starts it, before Welcome's bind is answered; the
	 * controller's create() would idle the main looper first and hand that bind no binder.
	 */
	private void createService() {
		Intent intent = new Intent(app, PlaySongService.class);
		service = Robolectric.buildService(PlaySongService.class, intent);
		service.get().onCreate();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, PlaySongService.class), service.get().onBind(intent));
		service.get().onStartCommand(intent, 0, 1);
		// A device's player with no song answers getDuration with 0; Robolectric's throws.
		DataSource none = DataSource.toDataSource("no song yet");
		ShadowMediaPlayer.addMediaInfo(none, new ShadowMediaPlayer.MediaInfo(0, 0));
		shadowOf(service.get().mp).doSetDataSource(none);
	}

	/**
	 * Welcome re-created as the system does after a rotation or a process restore: the saved
	 * state goes through a parcel, and the new Welcome's fragment manager makes each open screen
	 * again through its no-argument constructor.
	 */
	public Welcome recreate() {
		Bundle state = new Bundle();
		activity.pause().stop().saveInstanceState(state).destroy();
		Parcel parcel = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		activity = Robolectric.buildActivity(Welcome.class).setup(Bundle.CREATOR.createFromParcel(parcel));
		welcome = activity.get();
		idle();
		return welcome;
	}

	/** The songs screen, opened as a person does: the title area of the main screen's Songs tile. */
	public View openSongs() {
		welcome.getFragmentManager().findFragmentByTag("main").getView().findViewById(R.id.flip_songs)
				.findViewById(R.id.addfragmentview).performClick();
		idle();
		return welcome.getFragmentManager().findFragmentByTag(SongsBaseAdapter.SONG_FULL_FRAGMENT).getView();
	}

	/** A finger put down on the middle of the view and lifted, as the window receives it. */
	public void tap(View v) {
		press(v, 0);
		// A list item's click comes once its pressed state has been shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
		idle();
	}

	/** A finger held on the middle of the view past the long-press time, then lifted. */
	public void longPress(View v) {
		press(v, ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50);
		idle();
	}

	private void press(View v, long heldMs) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		View window = welcome.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		if (heldMs > 0)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(heldMs));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + Math.max(50, heldMs), MotionEvent.ACTION_UP, x, y, 0));
	}

	public void idle() {
		runBackground();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void runBackground() {
		while (!background.isEmpty()) {
			background.remove(0).run();
		}
	}
}
