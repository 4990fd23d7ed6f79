/*
 * Builds the audio settings screen for the music player, with a list of equalizer presets and a
 * manual panel for the equalizer bands, bass boost, reverb and left/right balance. The outer
 * fragment's onCreate attaches bass boost and reverb to the player's audio session and builds both
 * inner panels around the service's equalizer. Its two radio buttons then swap which panel fills
 * the content area. Every setting is stored in the "setting" shared preferences through one editor
 * and reader owned by the outer class, which the inner classes use directly. The advanced panel
 * reads the adapter that the basic panel's onCreate builds, and both panels share one saved preset
 * index in which the last slot means custom bands.
 */
package com.music.flip.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.prividex.music.equalizer.AdFragment;
import com.prividex.music.equalizer.R;
import com.prividex.music.equalizer.Welcome;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class AudioFragment extends AdFragment {
	Welcome activity;
	Button menuBack, nowPlaying, goToSetting;
	RadioButton advance, basic;
	AudioManager audioManager;
	/**
	 * editor and sharedread both point at the "setting" preferences file. Every write is committed
	 * at once, so code that reads back straight after a put sees the new value.
	 */
	SharedPreferences.Editor editor;
	SharedPreferences sharedread;
	ToggleButton equalizerState;
	BasicAudioFragment basicAudioFrament;
	AdvanceAudioFragment advanceAudioFragment;
	/**
	 * Created at most once per instance in onCreate. It stays null when the player is missing or
	 * the device refuses the effect, so every user checks for null.
	 */
	public BassBoost bassBoost;
	public PresetReverb mReverb;
	RelativeLayout topRelative;
	/**
	 * PRESET_TYPE holds a position in the preset list. The SEEKn keys hold band bar progress in
	 * 0..3000, SEEK_BASS_PROGRESS holds 0..1000, SEEK_LEFT_RIGHT_PROGRESS holds 0..20, and
	 * PRESET_REVERB holds a reverb spinner index in 0..6.
	 */
	public static final String AUDIO_FRAGMENT_TAG = "audio_fragment_tag",
			ADVANCE_AUDIO_FRAGMENT_TAG = "andvance_audio_fragment_tag",
			BASIC_AUDIO_FRAGMENT_TAG = "basic_audio_fragment_tag",
			PRESET_TYPE = "preset_type", EQUALIZER_STATE = "equalizer_state",
			SEEK_BASS_PROGRESS = "seek_bass_progress",
			SEEK1_PROGRESS = "seek1_progress", SEEK2_PROGRESS = "seek2_progress",
			SEEK3_PROGRESS = "seek3_progress", SEEK4_PROGRESS = "seek4_progress",
			SEEK5_PROGRESS = "seek5_progress",
			SEEK_LEFT_RIGHT_PROGRESS = "left_right_progress",
			PRESET_REVERB = "preset_reverb";

	/**
	 * The framework re-creates fragments through this no-argument constructor, which leaves
	 * activity null; the class otherwise reaches the activity through getActivity().
	 */
	public AudioFragment() {

	}

	/**
	 * Built in BasicAudioFragment.onCreate. The advanced panel reads presetsTypes.length from it
	 * to find the index of the Custom slot.
	 */
	PresetsAdapter presetAdapter;

	public AudioFragment(Welcome activity) {
		this.activity = activity;

	}

	@Override
	public void onResume() {
		super.onResume();
		// The activity stores a colour resource id under "current_theme", with theme_1 as the
		// default. topRelative is assigned in onCreateView, which runs before onResume.
		topRelative.setBackgroundColor(getResources().getColor(
				((Welcome) getActivity()).sharedread.getInt(
						"current_theme", R.color.theme_1)));

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		audioManager = (AudioManager) getActivity().getSystemService(
				Context.AUDIO_SERVICE);
		editor = getActivity().getSharedPreferences("setting",
				Context.MODE_PRIVATE).edit();
		sharedread = getActivity().getSharedPreferences("setting",
				Context.MODE_PRIVATE);

		// Effects and panels are built only when the service and its player exist. Otherwise both
		// panel fields stay null, and the radio listeners commit no transaction.
		if (((Welcome) getActivity()).pservice != null)
			if (((Welcome) getActivity()).pservice.mp != null) {

				// Both effects attach to the player's audio session with priority 0, once; later
				// openings of the screen reuse them. Construction can throw on devices without the
				// effect, which leaves the field null, and every user checks for null before use.
				try {
					if (bassBoost == null)
						bassBoost = new BassBoost(0, ((Welcome) getActivity()).pservice.mp
								.getAudioSessionId());
				} catch (Exception e) {

				}
				try {
					if (mReverb == null)
						mReverb = new PresetReverb(0, ((Welcome) getActivity()).pservice.mp
								.getAudioSessionId());
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Both panels receive the service's equalizer as it is at this moment. The basic
				// panel may later replace the service's equalizer with a new one, and the advanced
				// panel keeps the reference given here.
				basicAudioFrament = new BasicAudioFragment(getActivity(),
						((Welcome) getActivity()).pservice.eq);
				advanceAudioFragment = new AdvanceAudioFragment(getActivity(),
						((Welcome) getActivity()).pservice.eq, bassBoost, mReverb);
			}

	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.audio_basic_advance, container, false);
		loadAdmobBanner((AdView) view.findViewById(R.id.adViewbanner));


		menuBack = (Button) view.findViewById(R.id.menuback);
		menuBack = (Button) view.findViewById(R.id.menu_back);
		nowPlaying = (Button) view.findViewById(R.id.now_playing);
		goToSetting = (Button) view.findViewById(R.id.go_to_setting);
		topRelative = (RelativeLayout) view.findViewById(R.id.top_relative);

		// Field initialisers run during construction, so clickListener and checkChangeListener
		// already exist here even though they are declared further down.
		menuBack.setOnClickListener(clickListener);
		nowPlaying.setOnClickListener(clickListener);
		goToSetting.setOnClickListener(clickListener);

		advance = (RadioButton) view.findViewById(R.id.advance);
		advance.setOnCheckedChangeListener(checkChangeListener);

		basic = (RadioButton) view.findViewById(R.id.basic);
		basic.setOnCheckedChangeListener(checkChangeListener);

		RadioGroup gp = (RadioGroup) view.findViewById(R.id.ba_group);
		// Checking Basic fires the basic button's change listener, which places the basic panel in
		// the content area and colours both buttons. The screen therefore always opens on the
		// preset list.
		gp.check(R.id.basic);

		equalizerState = (ToggleButton) view.findViewById(R.id.eqtoggle);
		// The toggle starts from the saved flag, false when none is saved.
		equalizerState
				.setChecked(sharedread.getBoolean(EQUALIZER_STATE, false));

		equalizerState.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// By the time onClick runs, the tap has already flipped the toggle. Both branches
				// store the negation of the saved flag and then reset the toggle from preferences,
				// so the toggle and the flag end up equal. For example, saved false, tap,
				// isChecked true, equalizer enabled, flag stored true, toggle set true.
				if (equalizerState.isChecked()) {
					if (((Welcome) getActivity()).pservice != null
							&& ((Welcome) getActivity()).pservice.eq != null)
						((Welcome) getActivity()).pservice.eq.setEnabled(true);
					editor.putBoolean(EQUALIZER_STATE, !sharedread.getBoolean(
							EQUALIZER_STATE, false));
					editor.commit();
					equalizerState.setChecked(sharedread.getBoolean(
							EQUALIZER_STATE, false));
					if (((Welcome) getActivity()).pservice != null)
						((Welcome) getActivity()).pservice.setAudioEffect();

				} else {
					if (((Welcome) getActivity()).pservice != null
							&& ((Welcome) getActivity()).pservice.eq != null)
						((Welcome) getActivity()).pservice.eq.setEnabled(false);
					else
						Log.i("eq", "equalizer null");
					editor.putBoolean(EQUALIZER_STATE, sharedread.getBoolean(
							EQUALIZER_STATE, false) ? false : true);
					editor.commit();
					equalizerState.setChecked(sharedread.getBoolean(
							EQUALIZER_STATE, false));

				}
				// Bass boost and reverb follow the toggle after it has been re-synced with the
				// saved flag, so all three effects switch together.
				if (bassBoost != null)
					bassBoost.setEnabled(equalizerState.isChecked());
				if (mReverb != null)
					mReverb.setEnabled(equalizerState.isChecked());
			}
		});

		return view;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Now Playing hands off to the activity's full-screen fragment, while the back and
			// settings buttons both leave this screen by popping the back stack; settings pops
			// immediately rather than queueing the pop.
			switch (v.getId()) {
			case R.id.now_playing:
				((Welcome) getActivity()).openFullScreenFragment();
				break;
			case R.id.menu_back:
				getFragmentManager().popBackStack();
				break;
			case R.id.go_to_setting:
				getFragmentManager().popBackStackImmediate();

				break;

			default:
				break;
			}

		}
	};

	CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			// The listener ignores isChecked, so it also runs for the button being unchecked.
			// Returning early when that button's own panel is still showing stops the unchecked
			// button from adding its panel back.
			switch (buttonView.getId()) {
			case R.id.advance:
				if (getFragmentManager().findFragmentByTag(
						ADVANCE_AUDIO_FRAGMENT_TAG) != null) {
					if (getFragmentManager()
							.findFragmentByTag(ADVANCE_AUDIO_FRAGMENT_TAG)
							.isVisible()) {
						return;
					}
				}
				if (advanceAudioFragment != null)
					getFragmentManager()
						.beginTransaction()
						.replace(R.id.space_for_basic_advance,
								advanceAudioFragment, ADVANCE_AUDIO_FRAGMENT_TAG)
						.commit();
				// The selected button takes the theme colour and the other button a fixed colour.
				advance.setBackgroundColor(getResources().getColor(
						sharedread.getInt("current_theme",
								R.color.theme_1)));
				basic.setBackgroundColor(Color.parseColor("#a4a4a4"));

				break;
			case R.id.basic:
				if (getFragmentManager().findFragmentByTag(
						BASIC_AUDIO_FRAGMENT_TAG) != null) {
					if (getFragmentManager()
							.findFragmentByTag(BASIC_AUDIO_FRAGMENT_TAG)
							.isVisible()) {
						return;
					}
				}
				if (basicAudioFrament != null)
					getFragmentManager()
						.beginTransaction()
						.replace(R.id.space_for_basic_advance,
								basicAudioFrament, BASIC_AUDIO_FRAGMENT_TAG)
						.commit();
				advance.setBackgroundColor(Color.parseColor("#a4a4a4"));
				basic.setBackgroundColor(getResources().getColor(
						sharedread.getInt("current_theme",
								R.color.theme_1)));

				break;

			default:
				break;
			}

		}
	};

	/**
	 * Preset list panel. Its onCreate builds the list entries and the shared adapter, and its view
	 * applies a preset to the equalizer when a row is tapped.
	 */
	class BasicAudioFragment extends Fragment {
		Equalizer eq;

		public BasicAudioFragment() {

		}

		public BasicAudioFragment(Context context, Equalizer eq) {
			this.eq = eq;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// If both attempts below fail, this stays 0 and the list holds only the two fixed
			// entries plus Custom.
			int presetNumber = 0;
			try {
				// A null or failing equalizer lands in the catch. There a fresh Equalizer is made
				// on the player's session and stored both here and in the service, so the two
				// share it.
				presetNumber = eq.getNumberOfPresets();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					eq = ((Welcome) getActivity()).pservice.eq = new Equalizer(0,
							((Welcome) getActivity()).pservice.mp
									.getAudioSessionId());
					presetNumber = eq.getNumberOfPresets();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			// two fixed entries, the device presets, then "Custom"
			String presetArray[] = new String[presetNumber + 3];
			// Fills positions 0 to presetNumber+1. Device preset i-2 goes in slot i, and the last
			// slot is left for Custom. With 5 device presets the array has 8 entries: 0 and 1 are
			// fixed, 2 to 6 hold device presets 0 to 4, and 7 is Custom.
			for (int i = 0; i < presetNumber + 2; i++) {
				switch (i) {

				case 0:
					presetArray[0] = "Pro Eq-1";
					break;
				case 1:
					presetArray[1] = "Pro Eq-2";
					break;
				default:
					break;
				}
				if ((i > 1) && (eq != null))
					presetArray[i] = eq.getPresetName((short) (i - 2));
			}
			presetArray[presetArray.length - 1] = "Custom";
			presetAdapter = new PresetsAdapter(getActivity(), presetArray);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.audio_basic_layout, container,
					false);

			try {
				// Each time the view is made, the equalizer is set to the saved flag. The catch
				// covers a null equalizer.
				eq.setEnabled(sharedread.getBoolean(EQUALIZER_STATE, false));
			} catch (Exception e) {
				e.printStackTrace();
			}

			ListView listView = (ListView) view
					.findViewById(R.id.list_for_presets);
			// The check mark starts on the saved list position, 0 when none is saved.
			listView.setAdapter(presetAdapter);
			((PresetsAdapter) listView.getAdapter()).setSelecteditem(sharedread
					.getInt(PRESET_TYPE, 0));
			((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					// Taps do nothing but show a toast while the equalizer toggle is off.
					if (equalizerState.isChecked()) {
						((PresetsAdapter) ((ListView) arg0).getAdapter())
								.setSelecteditem(arg2);
						((BaseAdapter) ((ListView) arg0).getAdapter())
								.notifyDataSetChanged();
						// A list position of 2 or more maps to device preset position-2, matching
						// how onCreate filled the array.
						if (arg2 > 1) {
							editor.putInt(PRESET_TYPE, arg2 - 2);
							editor.commit();
							if (eq != null) {
								eq.usePreset((short) (arg2 - 2));
							}
						} else {
							if (arg2 == 0 && eq != null) {
								// Pro Eq-1 sets bands 0 to 4 to 1500 millibels and saves bar
								// progress 3000, which the advanced panel maps back as 3000-1500 =
								// 1500. Pro Eq-2 below uses level 0 and progress 1500.
								eq.setBandLevel((short) 0, (short) 1500);
								eq.setBandLevel((short) 1, (short) 1500);
								eq.setBandLevel((short) 2, (short) 1500);
								eq.setBandLevel((short) 3, (short) 1500);
								eq.setBandLevel((short) 4, (short) 1500);
								editor.putInt(SEEK1_PROGRESS,3000);
								editor.putInt(SEEK2_PROGRESS,3000);
								editor.putInt(SEEK3_PROGRESS,3000);
								editor.putInt(SEEK4_PROGRESS,3000);
								editor.putInt(SEEK5_PROGRESS,3000);
								editor.commit();

							}
							if (arg2 == 1 && eq != null) {
								eq.setBandLevel((short) 0, (short) 0);
								eq.setBandLevel((short) 1, (short) 0);
								eq.setBandLevel((short) 2, (short) 0);
								eq.setBandLevel((short) 3, (short) 0);
								eq.setBandLevel((short) 4, (short) 0);
								editor.putInt(SEEK1_PROGRESS, 1500);
								editor.putInt(SEEK2_PROGRESS, 1500);
								editor.putInt(SEEK3_PROGRESS, 1500);
								editor.putInt(SEEK4_PROGRESS, 1500);
								editor.putInt(SEEK5_PROGRESS, 1500);
								editor.commit();
							}

						}
						// The value left in PRESET_TYPE after any tap is the list position itself,
						// which the adapter and the advanced panel compare against the Custom
						// slot.
						editor.putInt(PRESET_TYPE, arg2);
						editor.commit();
					} else
						Toast.makeText(getActivity(),
								"Enable Equalizer to get effect",
								Toast.LENGTH_LONG).show();

				}
			});

			return view;
		}
	}

	/**
	 * Draws each preset name with a toggle that is checked only on the selected position. getItem
	 * and getItemId carry no data, and the click listener works from positions alone.
	 */
	class PresetsAdapter extends BaseAdapter {
		public int getSelecteditem() {
			return selecteditem;
		}

		public void setSelecteditem(int selecteditem) {
			this.selecteditem = selecteditem;
		}

		String presetsTypes[];
		Context context;
		int selecteditem;

		public PresetsAdapter(Context context, String prsetsType[]) {
			this.presetsTypes = prsetsType;
			this.context = context;

		}

		@Override
		public int getCount() {
			// "Custom" is only listed while it is the active preset
			if (sharedread.getInt(PRESET_TYPE, 0) != presetsTypes.length - 1)
				return presetsTypes.length-1;
			else
				return presetsTypes.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Recycled rows are reused, and the text and check state are set on every call, so a
			// reused row never keeps another row's mark.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.preset_item, parent, false);
			}
			TextView presetItem = (TextView) convertView
					.findViewById(R.id.preset_name);
			ToggleButton presetchecked = (ToggleButton) convertView
					.findViewById(R.id.checked_preset);
			Log.i("tag", "presetname is " + presetsTypes[position]);
			presetItem.setText(presetsTypes[position]);

			if (selecteditem == position) {
				presetchecked.setChecked(true);
			} else {
				presetchecked.setChecked(false);

			}

			return convertView;
		}
	}

	/**
	 * Manual panel. Five band bars drive the equalizer, and a bass bar, a balance bar and a reverb
	 * spinner drive the other effects. Every value is saved so it can be restored the next time
	 * the view is made.
	 */
	class AdvanceAudioFragment extends Fragment {
		Equalizer eq;
		TextView textBassBoost, textBalance, textBand1, textBand2, textBand3,
				textBand4, textBand5;
		SeekBar bassBoostSeek, leftRightVolume;
		SeekBar seek1, seek2, seek3, seek4, seek5;
		/**
		 * True only between the start and stop of a user drag. This keeps the progress that
		 * onCreateView restores from reaching the equalizer.
		 */
		boolean seektouch = false;
		BassBoost bassBoost;
		PresetReverb mReverb;

		public AdvanceAudioFragment() {

		}

		public AdvanceAudioFragment(Context context, Equalizer eq,
				BassBoost bassBoost, PresetReverb mReverb) {
			this.bassBoost = bassBoost;
			this.mReverb = mReverb;
			this.eq = eq;
		}

		SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// A band's progress is saved only when the drag ends, not on each change.
				seektouch = false;
				switch (seekBar.getId()) {
				case R.id.seek1:
					editor.putInt(SEEK1_PROGRESS, seek1.getProgress());
					editor.commit();
					break;
				case R.id.seek2:
					editor.putInt(SEEK2_PROGRESS, seek2.getProgress());
					editor.commit();
					break;
				case R.id.seek3:
					editor.putInt(SEEK3_PROGRESS, seek3.getProgress());
					editor.commit();
					break;
				case R.id.seek4:
					editor.putInt(SEEK4_PROGRESS, seek4.getProgress());
					editor.commit();
					break;
				case R.id.seek5:
					editor.putInt(SEEK5_PROGRESS, seek5.getProgress());
					editor.commit();
					break;

				default:
					break;

				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				seektouch = true;
				// Starting a drag on any band marks the preset as Custom, the last list slot. With
				// 8 entries that stores 7, so the preset list will show Custom and check it.
				editor.putInt(PRESET_TYPE, presetAdapter.presetsTypes.length - 1);
				editor.commit();

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				Log.i("media", "equalizer  progress is" + progress);

				// Band changes only reach the equalizer while the saved flag is on and a drag is
				// in progress. Otherwise a toast asks the user to enable the equalizer.
				if (sharedread.getBoolean(EQUALIZER_STATE, false)) {
					if (seektouch && eq != null) {
						Log.i("Preset", "seekchangecalling");
						// seek range 0..3000 maps to band level -1500..1500
						switch (seekBar.getId()) {
						case R.id.seek1:
							// For example, progress 2100 gives band level 600.
							eq.setBandLevel((short) 0, (short) (progress - 1500));
							break;
						case R.id.seek2:
							try {
								eq.setBandLevel((short) 1,
										(short) (progress - 1500));
							} catch (Exception e) {
								Log.i("catch", "seek1 ");
								e.printStackTrace();
							}
							break;
						case R.id.seek3:
							try {
								eq.setBandLevel((short) 2,
										(short) (progress - 1500));
							} catch (Exception e) {
								Log.i("catch", "seek1 ");
								e.printStackTrace();
							}
							break;
						case R.id.seek4:
							try {
								eq.setBandLevel((short) 3,
										(short) (progress - 1500));
							} catch (Exception e) {
								Log.i("catch", "seek1 ");
								e.printStackTrace();
							}
							break;
						case R.id.seek5:
							try {
								eq.setBandLevel((short) 4,
										(short) (progress - 1500));
							} catch (Exception e) {
								Log.i("catch", "seek1 ");
								e.printStackTrace();
							}
							break;

						default:
							break;
						}
					} else
						Log.i("Preset", "seeknotchangecalling");
				} else
					Toast.makeText(getActivity(),
							"Enable Equalizer to get effect", Toast.LENGTH_LONG)
							.show();

			}
		};

		@Override
		public void onResume() {

			super.onResume();

			Log.i("onre", "onresume of advanceaudio fragment");

			((Welcome) getActivity()).changeThemeOfSeekBar(bassBoostSeek);
			((Welcome) getActivity()).changeThemeOfSeekBar(leftRightVolume);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			((Welcome) getActivity()).pservice.mp.setOnCompletionListener(null);

			Log.d("check", "before aux");
			Log.d("check", "after aux");

			((Welcome) getActivity()).pservice.mp.setOnCompletionListener(
					((Welcome) getActivity()).pservice);
			if (bassBoost != null) {
				// Opening the advanced screen gives bass boost the bar's saved strength (500, the
				// bar's default, when none is saved). Bass boost and the reverb are on while the
				// equalizer toggle is.
				bassBoost.setStrength((short) sharedread.getInt(SEEK_BASS_PROGRESS, 500));
				bassBoost.setEnabled(sharedread.getBoolean(EQUALIZER_STATE, false));
			}
			if (mReverb != null) {
				mReverb.setEnabled(sharedread.getBoolean(EQUALIZER_STATE, false));
			}

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.audio_advance_layout, container,
					false);

			bassBoostSeek = (SeekBar) view.findViewById(R.id.baasboost);
			leftRightVolume = (SeekBar) view.findViewById(R.id.left_right);
			// Balance spans 0..20 and bass 0..1000, and each starts halfway (10 and 500) when
			// nothing is saved.
			leftRightVolume.setMax(20);

			bassBoostSeek.setMax(1000);

			bassBoostSeek.setProgress(sharedread.getInt(SEEK_BASS_PROGRESS,
					bassBoostSeek.getMax() / 2));
			leftRightVolume.setProgress(sharedread.getInt(
					SEEK_LEFT_RIGHT_PROGRESS, leftRightVolume.getMax() / 2));

			// Listeners are attached after the saved progress is restored, so restoring writes
			// nothing back to preferences, the player or bass boost.
			bassBoostSeek.setOnSeekBarChangeListener(seekChangeListener);
			leftRightVolume.setOnSeekBarChangeListener(seekChangeListener);

			Spinner preRevSpinner = (Spinner) view
					.findViewById(R.id.preset_reverb_spinner);

			List<String> list = new ArrayList<String>();
			// Entries are listed in the same order as the cases in onItemSelected, so a spinner
			// index maps to the reverb preset at that position.
			list.add("Large Hall");
			list.add("Medium Hall");
			list.add("Large Room");
			list.add("Medium Room");
			list.add("Small Room");
			list.add("Plate");
			list.add("None");

			int height = getActivity().getWindowManager().getDefaultDisplay()
					.getHeight();

			RelativeLayout equalizerRelative = (RelativeLayout) view
					.findViewById(R.id.equalizer_bars);
			// The band bars area is given a third of the display height.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, height / 3);

			equalizerRelative.setLayoutParams(params);

			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
					getActivity(), android.R.layout.simple_spinner_item, list);
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			preRevSpinner.setAdapter(dataAdapter);
			// The saved reverb is selected first, so the spinner's first selection callback applies
			// it again rather than the first one.
			preRevSpinner.setSelection(sharedread.getInt(PRESET_REVERB, 0));

			preRevSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					editor.putInt(PRESET_REVERB, arg2);
					editor.commit();
					if (mReverb != null) {
						switch (arg2) {

						case 0:
							mReverb.setPreset(PresetReverb.PRESET_LARGEHALL);
							break;
						case 1:
							mReverb.setPreset(PresetReverb.PRESET_MEDIUMHALL);
							break;

						case 2:
							mReverb.setPreset(PresetReverb.PRESET_LARGEROOM);
							break;
						case 3:
							mReverb.setPreset(PresetReverb.PRESET_MEDIUMROOM);
							break;
						case 4:
							mReverb.setPreset(PresetReverb.PRESET_SMALLROOM);
							break;
						case 5:
							mReverb.setPreset(PresetReverb.PRESET_PLATE);
							break;
						case 6:
							mReverb.setPreset(PresetReverb.PRESET_NONE);
							break;

						default:
							break;
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});

			seek1 = (SeekBar) view.findViewById(R.id.seek1);
			seek2 = (SeekBar) view.findViewById(R.id.seek2);
			seek3 = (SeekBar) view.findViewById(R.id.seek3);
			seek4 = (SeekBar) view.findViewById(R.id.seek4);
			seek5 = (SeekBar) view.findViewById(R.id.seek5);
			((Welcome) getActivity()).changeThemeOfSeekBar(seek1);
			((Welcome) getActivity()).changeThemeOfSeekBar(seek2);
			((Welcome) getActivity()).changeThemeOfSeekBar(seek3);
			((Welcome) getActivity()).changeThemeOfSeekBar(seek4);
			((Welcome) getActivity()).changeThemeOfSeekBar(seek5);

			seek1.setMax(3000);
			seek2.setMax(3000);
			seek3.setMax(3000);
			seek4.setMax(3000);
			seek5.setMax(3000);

			// Bars are restored only while the saved preset is Custom; otherwise they are left as
			// inflated. seektouch is cleared so that restoring cannot change bands.
			if (sharedread.getInt(PRESET_TYPE, 0) == (presetAdapter.presetsTypes.length - 1)) {
				seektouch = false;

				seek1.setProgress(sharedread.getInt(SEEK1_PROGRESS,
						1000));
				seek2.setProgress(sharedread.getInt(SEEK2_PROGRESS,
						600));
				seek3.setProgress(sharedread.getInt(SEEK3_PROGRESS,
						600));
				seek4.setProgress(
						sharedread.getInt(SEEK4_PROGRESS, 600));
				seek5.setProgress(sharedread.getInt(SEEK5_PROGRESS,
						1000));
			}
			// The band listener is attached after restoring, so these setProgress calls write
			// nothing.
			seek1.setOnSeekBarChangeListener(seekBarChangeListener);
			seek2.setOnSeekBarChangeListener(seekBarChangeListener);
			seek3.setOnSeekBarChangeListener(seekBarChangeListener);
			seek4.setOnSeekBarChangeListener(seekBarChangeListener);
			seek5.setOnSeekBarChangeListener(seekBarChangeListener);

			return view;
		}

		/**
		 * Unlike the band bars, this listener acts on every progress change, whether from a drag
		 * or not.
		 */
		SeekBar.OnSeekBarChangeListener seekChangeListener = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				switch (seekBar.getId()) {

				case R.id.left_right:
					// balance range 0..20, 10 is centred
					if (seekBar.getProgress() < 10)
						((Welcome) getActivity()).pservice.mp.setVolume(1f,
								((float) progress) * 0.1f);
					else if (seekBar.getProgress() > 10)
						((Welcome) getActivity()).pservice.mp.setVolume(
								0.1f * (20 - (float) progress), 1f);
					else
						((Welcome) getActivity()).pservice.mp.setVolume(1f, 1f);
					editor.putInt(SEEK_LEFT_RIGHT_PROGRESS, progress);
					editor.commit();
					break;
				// BassBoost strength runs from 0 to 1000, the same range as the bar, so progress
				// is passed through unchanged.
				case R.id.baasboost:
					if (bassBoost != null)
						bassBoost.setStrength((short) progress);
					editor.putInt(SEEK_BASS_PROGRESS, progress);
					editor.commit();

					break;

				default:
					break;
				}

			}
		};
	}
}
