/*
 * Robolectric tests of the settings screen, opened from the songs screen while the Songs tile's
 * song plays. The sleep timer dialog schedules an alarm that stops the whole app when fired, and
 * it refuses an empty entry. Theme clicks cycle four colours that restyle both screens, and the
 * ear-safe toggle and the privacy link are checked. A scan removes songs whose files were deleted
 * from every list. assertStopped collects what a full stop must leave behind: player paused, a
 * toast, the activity finishing, the service stopped by itself and no notification left.
 */
package com.prividex.music.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The sleep timer and the settings screen, the theme cycle and the sleep timer's empty entry. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Rule
	public TemporaryFolder music = new TemporaryFolder();
	Host host;
	Welcome welcome;
	PlaySongService service;
	View songs, settings;

	/** Launches, plays the Songs tile's song, opens the songs screen and its settings button. */
	@Before
	public void openSettings() throws Exception {
		host = new Host(Host.SAMPLE, music.getRoot());
		welcome = host.launch();
		service = host.service.get();
		// A song is started first so the stop tests have playback to end.
		View tile = welcome.getFragmentManager().findFragmentByTag("main").getView().findViewById(R.id.flip_songs);
		tile.findViewById(R.id.photo).performClick();
		host.idle();
		songs = host.openSongs();
		songs.findViewById(R.id.setting_from_main).performClick();
		host.idle();
		// The settings view is read from the fragment tagged "setting_fragment_tag" once it is
		// shown.
		settings = welcome.getFragmentManager().findFragmentByTag("setting_fragment_tag").getView();
	}

	@Test
	public void sleepTimerStopsTheApp() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) welcome.getSystemService(Context.ALARM_SERVICE));
		// For "15" minutes the dialog closes and an alarm is due in elapsed-realtime between 14
		// and 15 minutes from now, allowing for time already passed.
		Dialog timer = sleepTimer("15");
		assertFalse(timer.isShowing());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		long left = alarm.triggerAtTime - SystemClock.elapsedRealtime();
		assertTrue(left > 14 * 60000 && left <= 15 * 60000);
		assertTrue(service.mp.isPlaying());
		// fireAlarm delivers the alarm's intent; idling lets the app act on it before the checks.
		alarms.fireAlarm(alarm);
		host.idle();
		assertStopped();
	}

	@Test
	public void sleepTimerRefusesAnEmptyEntry() {
		// An empty entry gives a "Enter Time in mins" alert, keeps the timer dialog open and
		// schedules nothing.
		Dialog timer = sleepTimer("");
		assertEquals("Enter Time in mins", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(timer.isShowing());
		assertNull(shadowOf((AlarmManager) welcome.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
	}

	@Test
	public void settingsScreen() {
		click(R.id.theme);
		// One theme click from the default picks theme_2; going back shows the songs screen
		// repainted in it, down to the next button's drawable.
		click(R.id.menuback);
		int green = welcome.getResources().getColor(R.color.theme_2);
		assertEquals(green, ((ColorDrawable) songs.findViewById(R.id.top_relative).getBackground()).getColor());
		assertEquals(green, ((TextView) songs.findViewById(R.id.playing_song_name)).getCurrentTextColor());
		assertEquals(R.drawable.mini_next_d_theme2, shadowOf(songs.findViewById(R.id.next).getBackground()).getCreatedFromResId());
		songs.findViewById(R.id.setting_from_main).performClick();
		host.idle();
		// Reopening settings makes a new view, so the field is read again for the clicks that
		// follow.
		settings = welcome.getFragmentManager().findFragmentByTag("setting_fragment_tag").getView();

		click(R.id.ear_safe);
		// Each click flips safe_ear_disable and toasts the new state.
		assertEquals("true safe ear enable", welcome.sharedread.getBoolean("safe_ear_disable", false) + " " + ShadowToast.getTextOfLatestToast());
		click(R.id.ear_safe);
		assertEquals("false safe ear disable", welcome.sharedread.getBoolean("safe_ear_disable", true) + " " + ShadowToast.getTextOfLatestToast());

		TextView policy = (TextView) settings.findViewById(R.id.privacy_policy);
		assertEquals("Privacy Policy", policy.getText().toString().trim());
		URLSpan link = ((Spanned) policy.getText()).getSpans(0, policy.length(), URLSpan.class)[0];
		// The first link span in the policy text opens an activity whose data is the policy
		// address.
		link.onClick(policy);
		assertEquals("http://policy.example/privacypolicy/index.html", shadowOf(welcome).getNextStartedActivity().getDataString());
		assertNull(((ImageView) settings.findViewById(R.id.iconad)).getDrawable());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.adViewbanner).getVisibility());

		assertTrue(service.mp.isPlaying());
		click(R.id.end);
		assertStopped();
	}

	/** A Scan from the settings over the songs screen drops missing files; every list is read again. */
	@Test
	public void scanDropsMissingSongs() {
		// Deletes the files behind rows 0 and 8, Aurora and Sunday Drive.
		for (int gone : new int[] { 0, 8 }) {
			new File(welcome.songDataSource.getSelectedSongs(Welcome.PLAYLIST_ALL_SONGS).get(gone).getSongpath()).delete();
		}
		click(R.id.scan_songs);
		// The table already lacks both songs while the loading frame shows; 3000 ms of looper time
		// later the frame is hidden.
		assertEquals(View.VISIBLE, welcome.loadingFrame.getVisibility());
		assertEquals("[Borealis Dawn Chorus, Cold Harbour, Midnight Run, Midway Motel, Neon Avenue, Overpass, River Bend]",
				SongsScreenTest.names(welcome.songDataSource.getSelectedSongs(Welcome.PLAYLIST_ALL_SONGS)).toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(View.GONE, welcome.loadingFrame.getVisibility());

		// The reopened songs screen lists the 7 left; selecting row 6 brings the last one into
		// view so tapping the last child plays River Bend.
		ListView list = (ListView) host.openSongs().findViewById(R.id.list_for_songs);
		assertEquals(7, list.getCount());
		list.setSelection(6);
		host.idle();
		host.tap(list.getChildAt(list.getChildCount() - 1));
		assertEquals("River Bend", PlaySongService.songname);
		assertTrue(service.mp.isPlaying());
	}

	@Test
	public void themeCyclesThroughFour() {
		// From the default theme_1, clicks go 2, 3, 4 and back to 1; current_theme stores the
		// colour resource id itself.
		for (int theme : new int[] { R.color.theme_2, R.color.theme_3, R.color.theme_4, R.color.theme_1 }) {
			click(R.id.theme);
			assertEquals(theme, welcome.sharedread.getInt("current_theme", 0));
			assertEquals(welcome.getResources().getColor(theme),
					((ColorDrawable) settings.findViewById(R.id.top_relative).getBackground()).getColor());
		}
		assertEquals(R.drawable.audio_d_theme_1, shadowOf(settings.findViewById(R.id.audio_setting).getBackground()).getCreatedFromResId());
	}

	void click(int id) {
		settings.findViewById(id).performClick();
		host.idle();
	}

	Dialog sleepTimer(String minutes) {
		click(R.id.set_auto_off);
		// The latest dialog is the one the set_auto_off click just opened.
		Dialog timer = ShadowDialog.getLatestDialog();
		((EditText) timer.findViewById(R.id.sleep_time_min)).setText(minutes);
		timer.findViewById(R.id.set_time).performClick();
		host.idle();
		return timer;
	}

	void assertStopped() {
		assertFalse(service.mp.isPlaying());
		assertEquals("Music Player has Stopped!", ShadowToast.getTextOfLatestToast());
		assertTrue(welcome.isFinishing());
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(0, shadowOf((NotificationManager) welcome.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}
}
