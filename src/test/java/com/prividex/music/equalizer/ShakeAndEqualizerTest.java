/*
 * Robolectric tests that launch the app through Host on the sample library, start its first song
 * from the main screen's songs tile, then drive the shake setting and the audio effects screen.
 * They check the player, the shared preferences and the service's Equalizer. setUp adds an
 * accelerometer to the shadow SensorManager before host.launch(), so the sensor exists when the
 * app looks for it. The helpers find screens by fragment tag and idle the main looper after each
 * click. The last test calls PlaySongService.setAudioEffect directly to check how each saved
 * preset number maps to band levels.
 */
package com.prividex.music.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.music.flip.fragments.AudioFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Shake to skip and the equalizer screen, then the equalizer's preset numbers. */
@RunWith(RobolectricTestRunner.class)
public class ShakeAndEqualizerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Host host;
	Welcome welcome;
	SensorManager sensors;
	Sensor accelerometer;

	@Before
	public void setUp() throws Exception {
		host = new Host(Host.SAMPLE, tmp.getRoot());
		// The device's accelerometer, there before the service binds and listens to it.
		sensors = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		welcome = host.launch();
		welcome.editor.putBoolean("shuffle_playlist", true).commit(); // next is the next in the list
		welcome.getFragmentManager().findFragmentByTag("main").getView().findViewById(R.id.flip_songs)
				.findViewById(R.id.photo).performClick(); // plays the first song
		// Runs the work the click posted, so the song is already playing when a test starts.
		host.idle();
	}

	View screen(String tag) {
		return welcome.getFragmentManager().findFragmentByTag(tag).getView();
	}

	/**
	 * Idling after the click runs the handlers it posted, so callers can assert on the result
	 * right away.
	 */
	void click(View screen, int id) {
		screen.findViewById(id).performClick();
		host.idle();
	}

	/** Opens settings from the songs screen (opened from the Songs tile) and returns it. */
	View settings() {
		click(screen("main").findViewById(R.id.flip_songs), R.id.addfragmentview);
		click(screen("song_full_fragment"), R.id.setting_from_main);
		return screen("setting_fragment_tag");
	}

	/**
	 * Fails at once unless the service's player is playing, then reads the name shown on the full
	 * screen fragment. One call therefore checks both that a song plays and which one.
	 */
	String playing() {
		assertTrue(welcome.pservice.mp.isPlaying());
		return ((TextView) screen(Welcome.FULL_SCREEN_FRAGMENT_TAG).findViewById(R.id.song_name)).getText().toString();
	}

	/** A shake whose force (distance from gravity, in hundredths of m/s²) is the given one. */
	void shake(int force) {
		// Only z carries a value, so the vector's length minus gravity is exactly force / 100. For
		// example, shake(600) sends z = 9.80665 + 6 m/s², which is 6 over gravity.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 0, 0, SensorManager.GRAVITY_EARTH + force / 100f }).build());
		host.idle();
	}

	List<Short> bands(Equalizer eq) {
		return Arrays.asList(eq.getBandLevel((short) 0), eq.getBandLevel((short) 1), eq.getBandLevel((short) 2),
				eq.getBandLevel((short) 3), eq.getBandLevel((short) 4));
	}

	/**
	 * The level goes in as a Short, so the list can equal the one bands() returns; a list of
	 * Integer never would, since Integer.equals(Short) is false.
	 */
	List<Short> all(int level) {
		Short s = (short) level;
		return Arrays.asList(s, s, s, s, s);
	}

	@Test
	public void shakeOverTheSetSensitivityPlaysTheNextSongWhenEnabled() {
		// This shake is 6 m/s² over gravity, yet Aurora keeps playing because the toggle is still
		// off.
		shake(600); // shake to skip is off
		assertEquals("Aurora", playing());

		// shake_toggle opens a dialog. Ticking its check box and moving its bar to 500 store both
		// values at once, since the next asserts read them back with no separate save step.
		click(settings(), R.id.shake_toggle);
		ShadowDialog.getLatestDialog().findViewById(R.id.checkforshake).performClick();
		((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.shakeseek)).setProgress(500);
		assertTrue(((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.checkforshake)).isChecked());
		assertTrue(welcome.sharedread.getBoolean("check_for_shake_toggle", false));
		assertEquals(500, welcome.sharedread.getInt("shake_sensitivity", 300));
		// Advances the main looper two seconds, so any timed work started by enabling the setting
		// has passed before the shakes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		// 400 is under the saved sensitivity of 500 and leaves Aurora playing; 600 is over it, so
		// it moves to the next song and shows a toast.
		shake(400);
		assertEquals("Aurora", playing());
		shake(600);
		assertEquals("Borealis Dawn Chorus", playing());
		assertEquals("Playing next on shake", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void equalizerScreenSwitchesPresetsBandsBassBalanceAndReverb() {
		Equalizer eq = welcome.pservice.eq;
		// With two device presets the list has four rows. Rows 0 and 1 are the app's own settings,
		// and rows 2 and 3 are device presets 0 and 1.
		eq.setParameter(Equalizer.PARAM_GET_NUM_OF_PRESETS, (short) 2); // the device has two presets
		click(settings(), R.id.audio_setting);
		View audio = screen(AudioFragment.AUDIO_FRAGMENT_TAG);
		ListView presets = (ListView) audio.findViewById(R.id.list_for_presets);
		assertEquals(4, presets.getAdapter().getCount()); // Custom is listed only while chosen
		assertEquals("Pro Eq-1", ((TextView) presets.getChildAt(0).findViewById(R.id.preset_name)).getText());
		assertEquals("Pro Eq-2", ((TextView) presets.getChildAt(1).findViewById(R.id.preset_name)).getText());

		// While the equalizer is off, a preset click only shows a toast and saves no preset_type.
		presets.performItemClick(presets.getChildAt(0), 0, 0);
		assertEquals("Enable Equalizer to get effect", ShadowToast.getTextOfLatestToast());
		assertFalse(welcome.sharedread.contains("preset_type"));
		click(audio, R.id.eqtoggle);
		assertTrue(welcome.sharedread.getBoolean("equalizer_state", false));
		assertTrue(eq.getEnabled());

		// Row 0 sets every band to 1500 and row 1 every band to 0. Row 3 selects device preset 3 -
		// 2 = 1 and is saved as preset_type 3.
		presets.performItemClick(presets.getChildAt(0), 0, 0);
		assertEquals(all(1500), bands(eq));
		presets.performItemClick(presets.getChildAt(1), 1, 0);
		assertEquals(all(0), bands(eq));
		presets.performItemClick(presets.getChildAt(3), 3, 0);
		assertEquals(1, eq.getCurrentPreset());
		assertEquals(3, welcome.sharedread.getInt("preset_type", 0));

		click(audio, R.id.advance);
		View advanced = screen("andvance_audio_fragment_tag");
		SeekBar band3 = (SeekBar) advanced.findViewById(R.id.seek3);
		// The bar is moved between onStartTrackingTouch and onStopTrackingTouch, as a finger drag
		// would move it. Progress 2500 gives band 2 a level of 2500 - 1500 = 1000 and switches
		// preset_type to 4, Custom.
		SeekBar.OnSeekBarChangeListener drag = shadowOf(band3).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(band3);
		band3.setProgress(2500);
		drag.onStopTrackingTouch(band3);
		assertEquals(1000, eq.getBandLevel((short) 2));
		assertEquals(2500, welcome.sharedread.getInt("seek3_progress", 0));
		assertEquals(4, welcome.sharedread.getInt("preset_type", 0)); // Custom

		((SeekBar) advanced.findViewById(R.id.baasboost)).setProgress(800);
		assertEquals(800, welcome.sharedread.getInt("seek_bass_progress", 0));
		assertEquals(800, welcome.settingFragment.audioFragment.bassBoost.getRoundedStrength());
		((SeekBar) advanced.findViewById(R.id.left_right)).setProgress(5);
		// With the balance bar at 5, the left channel stays at full volume and the right one is
		// halved.
		assertEquals(1f, shadowOf(welcome.pservice.mp).getLeftVolume(), 0);
		assertEquals(0.5f, shadowOf(welcome.pservice.mp).getRightVolume(), 0.001);
		((Spinner) advanced.findViewById(R.id.preset_reverb_spinner)).setSelection(5);
		// Idles so the spinner's selection listener has run; position 5 picks the plate reverb.
		host.idle();
		assertEquals(PresetReverb.PRESET_PLATE, welcome.settingFragment.audioFragment.mReverb.getPreset());

		click(audio, R.id.eqtoggle);
		assertFalse(welcome.sharedread.getBoolean("equalizer_state", true));
		assertFalse(eq.getEnabled());
	}

	@Test
	public void withoutTheServicesEqualizerTheScreenMakesOneThatThePresetsSet() {
		// With no Equalizer on the service, toggling on and picking row 0 still leaves the service
		// holding an enabled Equalizer whose five bands read 1500.
		welcome.pservice.eq = null; // the device gave the service none
		click(settings(), R.id.audio_setting);
		View audio = screen(AudioFragment.AUDIO_FRAGMENT_TAG);
		host.tap(audio.findViewById(R.id.eqtoggle));
		ListView presets = (ListView) audio.findViewById(R.id.list_for_presets);
		host.tap(presets.getChildAt(0));
		assertTrue(welcome.pservice.eq.getEnabled());
		assertEquals(all(1500), bands(welcome.pservice.eq));
	}

	@Test
	public void advancedScreenKeepsTheSavedBassAndFollowsTheToggle() {
		// Saved before the screen opens, so the advanced screen must read it when it builds the
		// bass boost.
		welcome.editor.putInt("seek_bass_progress", 300).commit();
		click(settings(), R.id.audio_setting);
		View audio = screen(AudioFragment.AUDIO_FRAGMENT_TAG);
		host.tap(audio.findViewById(R.id.advance));
		AudioFragment effects = welcome.settingFragment.audioFragment;
		assertEquals(300, effects.bassBoost.getRoundedStrength());
		// Both effects stay off until the toggle; each toggle click then switches bass boost and
		// reverb together.
		assertFalse(effects.bassBoost.getEnabled() || effects.mReverb.getEnabled());
		host.tap(audio.findViewById(R.id.eqtoggle));
		assertTrue(effects.bassBoost.getEnabled() && effects.mReverb.getEnabled());
		host.tap(audio.findViewById(R.id.eqtoggle));
		assertFalse(effects.bassBoost.getEnabled() || effects.mReverb.getEnabled());
	}

	@Test
	public void theScreenOpensAndSavesTheToggleBeforeTheServiceIsBound() {
		View settings = settings();
		// Cleared after settings() has opened, so the audio screen opens, and its toggle saves
		// equalizer_state with no service to apply it to.
		welcome.pservice = null; // the bind not answered yet
		click(settings, R.id.audio_setting);
		host.tap(screen(AudioFragment.AUDIO_FRAGMENT_TAG).findViewById(R.id.eqtoggle));
		assertTrue(welcome.sharedread.getBoolean("equalizer_state", false));
	}

	@Test
	public void presetNumbersSetTheBandLevels() {
		PlaySongService service = welcome.pservice;
		Equalizer eq = service.eq;
		eq.setParameter(Equalizer.PARAM_GET_NUM_OF_PRESETS, (short) 2); // so 4 is Custom
		for (short band = 0; band < 5; band++) {
			eq.setBandLevel(band, (short) 300);
		}
		// equalizer_state is not saved yet, so setAudioEffect leaves the 300 levels and a disabled
		// Equalizer, even with a preset chosen.
		welcome.editor.putInt("preset_type", 0).commit();
		service.setAudioEffect(); // equalizer off: nothing applied
		assertEquals(all(300), bands(eq));
		assertFalse(eq.getEnabled());

		// Custom: each band from its own bar, whose progress 0..3000 stands for -1500..1500.
		welcome.editor.putBoolean("equalizer_state", true).putInt("preset_type", 4).putInt("seek1_progress", 288)
				.putInt("seek2_progress", 1500).putInt("seek3_progress", 2639).putInt("seek4_progress", 1500)
				.putInt("seek5_progress", 1500).commit();
		// Custom sets each band to its bar's progress minus 1500: 288 gives -1212, 2639 gives 1139
		// and 1500 gives 0.
		service.setAudioEffect();
		assertTrue(eq.getEnabled());
		assertEquals(Arrays.asList((short) -1212, (short) 0, (short) 1139, (short) 0, (short) 0), bands(eq));
		// equalizer_state stays true from here on, so each preset number is applied. 0 sets all
		// bands to 1500, 1 sets them all to 0, 3 selects device preset 1 and 2 selects device
		// preset 0.
		welcome.editor.putInt("preset_type", 0).commit();
		service.setAudioEffect();
		assertEquals(all(1500), bands(eq));
		welcome.editor.putInt("preset_type", 1).commit();
		service.setAudioEffect();
		assertEquals(all(0), bands(eq));
		welcome.editor.putInt("preset_type", 3).commit();
		service.setAudioEffect();
		assertEquals(1, eq.getCurrentPreset());
		welcome.editor.putInt("preset_type", 2).commit();
		service.setAudioEffect();
		assertEquals(0, eq.getCurrentPreset());
	}
}
