/*
 * Robolectric tests that start the app on a song library and play from the Songs tile, then drive
 * playback from outside the app's screens. They use the posted notification's views, headset
 * media-button broadcasts, phone call states and a crashing background thread. start builds a
 * fresh Host and fills the host, welcome and service fields, so every test calls it before any
 * helper. notification inflates the notification as the status bar would, and title and icon read
 * it back. headset sends the broadcasts, then hands each recorded service start to the service by
 * hand, since Robolectric only records startService calls.
 */
package com.prividex.music.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The notification, headset buttons, phone calls and the crash handler, then their rules. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHeadsetCallTest {

	/**
	 * Each test gets its own folder, deleted afterwards; start hands Host a new subfolder of it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Host host;
	Welcome welcome;
	PlaySongService service;

	/**
	 * Every helper below reads the three fields set here, so this must run first in each test.
	 */
	void start(File library) throws Exception {
		host = new Host(library, tmp.newFolder());
		welcome = host.launch();
		service = host.service.get();
	}

	void start() throws Exception {
		start(Host.SAMPLE);
	}

	/** Songs follow in list order for next and previous (shuffle_playlist true). */
	void inOrder() {
		// commit stores the value synchronously, so it is in place before the first song is
		// played.
		welcome.editor.putBoolean("shuffle_playlist", true).commit();
	}

	/** Plays the song on the Songs tile's first page (the first song) from its picture. */
	void playFromTile() {
		// The tile lives in the fragment tagged "main"; idling runs the posted work so the song
		// has started before any assertion.
		welcome.getFragmentManager().findFragmentByTag("main").getView().findViewById(R.id.flip_songs)
				.findViewById(R.id.photo).performClick();
		host.idle();
	}

	NotificationManager notifications() {
		return (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The posted notification's views, as the status bar shows them. */
	View notification() {
		// contentView holds the remote views; apply inflates a fresh copy each call, so every read
		// reflects the latest posted notification, and a click on a view runs what the
		// notification set for it.
		return shadowOf(notifications()).getNotification(PlaySongService.NOTIFICATION_ID).contentView
				.apply(host.app, new FrameLayout(host.app));
	}

	void tap(int id) {
		notification().findViewById(id).performClick();
		host.idle();
	}

	String title() {
		return ((TextView) notification().findViewById(R.id.songtitle)).getText().toString();
	}

	int icon(int id) {
		// Compares by the drawable resource the image was created from, e.g. noti_pause while
		// playing and noti_play while paused.
		return shadowOf(((ImageView) notification().findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * A headset button pressed and let go: the system's media-button broadcast for each, then
	 * the service started with what the app's receiver asked for, as Android starts it.
	 */
	void headset(int keyCode) {
		// Earlier recorded starts are cleared so only the ones caused by this press are replayed
		// below.
		shadowOf(host.app).clearStartedServices();
		// Down then up, idling after each so the app's receiver handles them in that order.
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			host.app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
					.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)), null);
			host.idle();
		}
		// Drains the recorded starts one by one into onStartCommand with start id 2, until none
		// are left.
		for (Intent started; (started = shadowOf(host.app).getNextStartedService()) != null;) {
			service.onStartCommand(started, 0, 2);
		}
		host.idle();
	}

	void call(int state) {
		// The call state is set on the service's own TelephonyManager shadow; idling lets the app
		// react to the change.
		shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		host.idle();
	}

	/** The host lists the service as running, with the given flags. */
	void runningWithFlags(int flags) {
		// Flags 1 is ActivityManager.RunningServiceInfo.FLAG_STARTED; the call tests pass 1 or 0
		// to report the service as started or not.
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(host.app, PlaySongService.class);
		info.flags = flags;
		// The ActivityManager shadow then reports this one service as the whole running list.
		shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(info));
	}

	/**
	 * Titles over 15 characters are cut to 13 plus "...": "Borealis Dawn Chorus" shows as
	 * "Borealis Dawn...".
	 */
	@Test
	public void notificationShowsTheSongAndItsButtonsWork() throws Exception {
		start();
		inOrder();
		playFromTile();
		assertEquals("Aurora", title());
		assertEquals(R.drawable.default_cover, icon(R.id.imagenotileft));
		assertEquals(R.drawable.noti_pause, icon(R.id.notiplaypause));
		tap(R.id.notinext);
		assertEquals("Borealis Dawn...", title());
		tap(R.id.notinext);
		assertEquals("Cold Harbour", title());
		tap(R.id.notiprev);
		assertEquals("Borealis Dawn...", title());
		assertTrue(service.mp.isPlaying());

		tap(R.id.notiplaypause);
		assertFalse(service.mp.isPlaying());
		assertEquals(R.drawable.noti_play, icon(R.id.notiplaypause));
		tap(R.id.notiplaypause);
		assertTrue(service.mp.isPlaying());
		assertEquals(R.drawable.noti_pause, icon(R.id.notiplaypause));

		// The cover opens Welcome with FLAG_ACTIVITY_NEW_TASK, which Android needs for an activity
		// started from outside an activity.
		tap(R.id.imagenotileft);
		Intent opened = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Welcome.class.getName(), opened.getComponent().getClassName());
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// The cross ends everything at once: playback pauses, the notification goes, the service
		// stops itself and the activity finishes.
		tap(R.id.crossnoti);
		assertFalse(service.mp.isPlaying());
		assertNull(shadowOf(notifications()).getNotification(PlaySongService.NOTIFICATION_ID));
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void notificationTitleIsShortenedPast15Characters() throws Exception {
		File library = tmp.newFile("library.tsv");
		FileOutputStream out = new FileOutputStream(library);
		// Two tab-separated rows: a title of exactly 15 characters, kept whole, and one of 16,
		// which "Sixteen Chars..." shows cut to 13 plus the dots.
		out.write(("Exactly Fifteen\tA\tB\tm/a.mp3\t60000\t1\tC\t1\t2020\n"
				+ "Sixteen Chars Ok\tA\tB\tm/b.mp3\t60000\t2\tC\t2\t2020\n").getBytes("UTF-8"));
		out.close();
		start(library);
		inOrder();
		playFromTile();
		assertEquals("Exactly Fifteen", title());
		headset(KeyEvent.KEYCODE_MEDIA_NEXT);
		assertEquals("Sixteen Chars...", title());
	}

	@Test
	public void headsetButtonsDriveThePlayer() throws Exception {
		start();
		inOrder();
		headset(KeyEvent.KEYCODE_MEDIA_PLAY);
		assertTrue(service.mp.isPlaying());
		assertEquals("Aurora", title());
		headset(KeyEvent.KEYCODE_MEDIA_NEXT);
		headset(KeyEvent.KEYCODE_MEDIA_NEXT);
		assertEquals("Cold Harbour", title());
		headset(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		assertEquals("Borealis Dawn...", title());
		assertTrue(service.mp.isPlaying());
		headset(KeyEvent.KEYCODE_MEDIA_PAUSE);
		assertFalse(service.mp.isPlaying());
		// PLAY_PAUSE and HEADSETHOOK each toggle, so they resume from pause and then pause again.
		headset(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertTrue(service.mp.isPlaying());
		headset(KeyEvent.KEYCODE_HEADSETHOOK);
		assertFalse(service.mp.isPlaying());
		headset(KeyEvent.KEYCODE_MEDIA_PLAY);
		assertTrue(service.mp.isPlaying());
		assertEquals("Borealis Dawn...", title());
	}

	@Test
	public void ringingCallPausesAndItsEndResumesAnsweredOrNot() throws Exception {
		start();
		// The service must be reported as started for calls to have any effect; the next test
		// shows flags 0 leaves playback alone.
		runningWithFlags(1);
		playFromTile();
		call(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(service.mp.isPlaying());
		assertEquals(R.drawable.noti_play, icon(R.id.notiplaypause));
		call(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(service.mp.isPlaying());
		assertEquals(R.drawable.noti_pause, icon(R.id.notiplaypause));
		call(TelephonyManager.CALL_STATE_RINGING);
		// Ringing then off-hook still counts as a call that rang, so the following idle resumes
		// playback.
		call(TelephonyManager.CALL_STATE_OFFHOOK); // answered
		assertFalse(service.mp.isPlaying());
		call(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(service.mp.isPlaying());
	}

	@Test
	public void callsResumeOnlyAfterRingingAndOnlyWhileTheServiceRuns() throws Exception {
		start();
		runningWithFlags(1);
		playFromTile();
		// An outgoing call goes straight to off-hook: it pauses, but idle does not resume because
		// no ringing came first.
		call(TelephonyManager.CALL_STATE_OFFHOOK); // an outgoing call
		assertFalse(service.mp.isPlaying());
		call(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(service.mp.isPlaying());
		// Ringing while already paused records nothing to resume.
		call(TelephonyManager.CALL_STATE_RINGING); // nothing was playing
		call(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(service.mp.isPlaying());

		headset(KeyEvent.KEYCODE_MEDIA_PLAY);
		// With the service no longer reported as started, a ringing call leaves the song playing.
		runningWithFlags(0);
		call(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(service.mp.isPlaying());
	}

	@Test
	public void uncaughtExceptionCancelsTheNotificationAndIsPassedOn() throws Exception {
		// The earlier default handler is restored in finally so later tests run with it.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		final Throwable[] passedOn = new Throwable[1];
		// This handler only records what reaches it; the test expects the app's handler, installed
		// during start, to pass the crash on to it.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				passedOn[0] = e;
			}
		});
		try {
			start();
			playFromTile();
			assertTrue(shadowOf(notifications()).getNotification(PlaySongService.NOTIFICATION_ID) != null);
			final RuntimeException crash = new RuntimeException("crash");
			Thread worker = new Thread(new Runnable() {
				@Override
				public void run() {
					throw crash;
				}
			});
			// join also waits for the uncaught-exception handling, which runs on the dying thread
			// before it ends.
			worker.start();
			worker.join();
			assertNull(shadowOf(notifications()).getNotification(PlaySongService.NOTIFICATION_ID));
			assertSame(crash, passedOn[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
