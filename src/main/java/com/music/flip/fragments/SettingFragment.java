/*
 * Builds the settings screen of a music player as a fragment whose buttons open the audio
 * settings, a sleep-timer dialog and a shake dialog. The same buttons also flip a safe-ear flag,
 * cycle four color themes, rescan the card and shut down the playback service. Choices are kept in
 * SharedPreferences: onCreate takes the "setting" reader and editor from the hosting activity,
 * onCreateView inflates the layout and wires every button to one shared listener, and onResume
 * paints the stored theme. Theme painting touches the view fields, so it only works after
 * onCreateView has run. When the view is destroyed, the fragments lying underneath are resumed by
 * tag.
 */
package com.music.flip.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.prividex.music.equalizer.AdFragment;
import com.prividex.music.equalizer.R;
import com.prividex.music.equalizer.Welcome;
import com.google.android.gms.ads.AdView;

public class SettingFragment extends AdFragment {

	/**
	 * Filled in onCreateView; changeButtonTheme dereferences all of these except menuBack, so it
	 * must not run before the view is inflated.
	 */
	Button menuBack, audioSetting, shakeToggle, scan, setAutoOff, theme, end;

	public static final String SETTING_FRAGMENT_TAG = "setting_fragment_tag";
	public static final String CHECK_FOR_SHAKE_TOGGLE ="check_for_shake_toggle";
	/**
	 * Stored as the SeekBar's raw progress value, read with a default of 300 when the key is
	 * absent.
	 */
	public static final String SHAKE_SENSITIVITY ="shake_sensitivity";
	public static final String SAFE_EAR_DISABLE ="safe_ear_disable";
	/**
	 * Holds a color resource id, not an index, so readers compare it with R.color.theme_1 to
	 * theme_4 and pass it straight to getColor.
	 */
	public static final String CURRENT_THEME ="current_theme";
	public static final String VISUALIZER_TYPE ="visualizer_type";
	RelativeLayout topRelative;
	Handler handler;
	/**
	 * Whatever the constructor put here is replaced in onCreate by the activity's "setting"
	 * preferences, so these reflect that file from onCreate on.
	 */
	SharedPreferences sharedread;
	SharedPreferences.Editor editor;
	/**
	 * Created once per SettingFragment in the constructor, and the audio_setting click adds this
	 * same instance.
	 */
	public AudioFragment audioFragment;

	ToggleButton safeEar;
	
	String privacypolicy="http://policy.example/privacypolicy/index.html";


	/**
	 * Runs before onCreateView, so the preferences read there and in onResume are already
	 * available.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		sharedread = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
		editor = sharedread.edit();
	}

	/* The system re-creates this screen through this constructor after a rotation or process
	 * restore; onCreate then reads the preferences from the hosting activity.
	*/
	public SettingFragment() {
		audioFragment = new AudioFragment();
	}

	/* Now instantiating the AudioFragment which will be shown
	 * when AudioSetting Button is Clicked 
	*/
	public SettingFragment(Context c) {
		// The Context must be a Welcome activity, or these casts throw ClassCastException; the
		// preference reader and editor are shared with it until onCreate reads the same
		// "setting" preferences from the hosting activity.
		sharedread = ((Welcome)c).sharedread;
		editor = ((Welcome)c).editor;
		
		audioFragment = new AudioFragment((Welcome) getActivity());


	}

	/**
	 * Calls onResume directly on each fragment found under seven fixed tags, so the screens
	 * beneath this one re-run their resume code when settings close; a tag with no fragment yields
	 * null and is skipped.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onDestroyView() {
		// Logs how many entries the back stack holds at this moment.
		Log.i("pause", "fragment ondetach called"
				+ getActivity().getFragmentManager().getBackStackEntryCount());
		Fragment fragment = getFragmentManager().findFragmentByTag("main"); // resume the fragments lying underneath
		if(fragment != null)
		{
			fragment.onResume();
		}
		fragment = getFragmentManager().findFragmentByTag("album_full_fragment");
		if(fragment != null)
		{
			fragment.onResume();
		}
		fragment = getFragmentManager().findFragmentByTag("artist_full_fragment");
		if(fragment != null)
		{
			fragment.onResume();
		}
		fragment = getFragmentManager().findFragmentByTag("playlist_full_fragment");
		if(fragment != null)
		{
			fragment.onResume();
		}
		fragment = getFragmentManager().findFragmentByTag("folder_wise_full_fragment");
		if(fragment != null)
		{
			fragment.onResume();
		}
		fragment = getFragmentManager().findFragmentByTag("song_full_fragment");
		if(fragment != null)
		{
			fragment.onResume();
		}
		fragment = getFragmentManager().findFragmentByTag("full_screen_fragment_tag");
		if(fragment != null)
		{
			fragment.onResume();
		}
		super.onDestroyView();
	}


	// clicklistener shared by all the buttons of this screen.

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// All buttons share this listener, so the view id selects the action.
			switch (v.getId()) {
			
			/*		Load the audio Fragment on the Fragment Manager
			 *      & Add to the Back-Stack, So that it can be popped on the backpress.
			 */
			case R.id.audio_setting:
				// No enter animation and a fade-out on exit; add rather than replace keeps this
				// screen in layout_gridview beneath the audio screen.
				getFragmentManager().beginTransaction().setCustomAnimations(0, android.R.animator.fade_out)
						.add(R.id.layout_gridview, audioFragment, "audio_fragment_tag").addToBackStack(null).commit(); 	
				break;

			case R.id.menuback:
				
				// Pops the top back-stack entry, which tears this screen down and triggers
				// onDestroyView above.
				getFragmentManager().popBackStack();
				
				break;

			case R.id.set_auto_off:
				// Opens the sleep-timer dialog built in sleepTimerMethod.
				sleepTimerMethod();
				break;
			case R.id.shake_toggle:
				// Opens the shake dialog built in settingMethod.
				settingMethod();
				break;
				
			case R.id.ear_safe:
				// A ToggleButton has already flipped before onClick runs, so isChecked is the new
				// state. The checked state is stored as-is under SAFE_EAR_DISABLE and is also read
				// back in onCreateView.
				if(!safeEar.isChecked())
				{
					safeEar.setChecked(false);
					Toast.makeText(getActivity(), "safe ear disable", Toast.LENGTH_LONG).show();
					((Welcome)getActivity()).editor.putBoolean(SAFE_EAR_DISABLE, false);
					((Welcome)getActivity()).editor.commit();
				}
				else
				{
					safeEar.setChecked(true);
					Toast.makeText(getActivity(), "safe ear enable", Toast.LENGTH_LONG).show();
					((Welcome)getActivity()).editor.putBoolean(SAFE_EAR_DISABLE, true);
					((Welcome)getActivity()).editor.commit();
				}
				break;
			case R.id.end:
				// With no service reference the button does nothing.
				if(((Welcome)getActivity()).pservice!=null)
				{
					try{
				// Playback is only stopped while something is playing; any exception from stop or
				// the equalizer release is caught so the shutdown steps below still run.
				if( ((Welcome)getActivity()).pservice.mp != null && ((Welcome)getActivity()).pservice.mp.isPlaying()) {
					((Welcome)getActivity()).pservice.isPrepared =false;
					((Welcome)getActivity()).pservice.mp.stop();
					((Welcome)getActivity()).pservice.eq.release();
				}
				}catch(Exception e){}
				((Welcome)getActivity()).pservice.notificationExists = false;
				((Welcome)getActivity()).pservice.closeApp();					Toast.makeText(getActivity(), getResources().getString(com.openaphid.flip.R.string.app_name)+" has Stopped!", Toast.LENGTH_LONG).show();
				((Welcome)getActivity()).pservice.stopForeground(true);
				((Welcome)getActivity()).pservice.stopSelf();
				// Runs only after the service has left the foreground and been asked to stop.
				Welcome.destroyApp();
				}
				break;
			case R.id.theme:
				// Cycles theme_1 to theme_2 to theme_3 to theme_4 and back to theme_1; for example
				// a stored theme_3 becomes theme_4. A stored value outside these four matches no
				// case and leaves the preference unchanged.
				switch(sharedread.getInt(CURRENT_THEME,R.color.theme_1))
				{
				case R.color.theme_1:
					editor.putInt(CURRENT_THEME, R.color.theme_2);
					editor.commit();
					break;
				case R.color.theme_2:
					editor.putInt(CURRENT_THEME, R.color.theme_3);
					editor.commit();
					break;
				case R.color.theme_3:
					editor.putInt(CURRENT_THEME, R.color.theme_4);
					editor.commit();
					break;
				case R.color.theme_4:
					editor.putInt(CURRENT_THEME, R.color.theme_1);
					editor.commit();
					break;
				}
				// The screen is already visible, so onResume will not repaint it; this applies the
				// new theme at once.
				setCurrentTheme();
				break;
			case R.id.scan_songs:
				
				((Welcome)getActivity()).scanSdCardForExistingFiles();
				break;
			}
		}
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the FragmentManager attaches the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.setting_layout, container, false);

		// Ad loading comes from AdFragment; both views must exist in setting_layout.
		loadIconad(getActivity(), (ImageView) view.findViewById(R.id.iconad));	
		loadAdmobBanner((AdView) view.findViewById(R.id.adViewbanner));

		menuBack = (Button) view.findViewById(R.id.menuback);
		audioSetting = (Button) view.findViewById(R.id.audio_setting);
		setAutoOff = (Button) view.findViewById(R.id.set_auto_off);

		end = (Button) view.findViewById(R.id.end);
		theme = (Button) view.findViewById(R.id.theme);
		scan = (Button) view.findViewById(R.id.scan_songs);
		// LinkMovementMethod makes the anchor in the HTML text tappable, so a tap follows the
		// policy link while the font tag shows the label in white.
		TextView pp = (TextView) view.findViewById(R.id.privacy_policy);
		pp.setClickable(true);
		pp.setMovementMethod(LinkMovementMethod.getInstance());
		String text = "<a href='"+privacypolicy+"' style='color:red'><font color='white'>Privacy Policy</font> </a>";
		pp.setText(Html.fromHtml(text));	
		topRelative = (RelativeLayout) view.findViewById(R.id.top_relative);
		menuBack.setOnClickListener(clickListener);
		audioSetting.setOnClickListener(clickListener);
		

		safeEar = (ToggleButton) view.findViewById(R.id.ear_safe);
		// Restores the toggle from the activity's preferences, defaulting to unchecked when the
		// key was never written.
		safeEar.setChecked(((Welcome)getActivity()).sharedread.getBoolean(SAFE_EAR_DISABLE, false));
		shakeToggle = (Button) view.findViewById(R.id.shake_toggle);

		shakeToggle.setOnClickListener(clickListener);
		safeEar.setOnClickListener(clickListener);
		setAutoOff.setOnClickListener(clickListener);
		end.setOnClickListener(clickListener);

		theme.setOnClickListener(clickListener);
		scan.setOnClickListener(clickListener);

		return view;
	}

	/**
	 * Repaints the stored theme each time the screen resumes; it uses topRelative and the buttons,
	 * so it relies on onCreateView having run.
	 */
	public void onResume() {
		super.onResume();

		// getColor resolves the stored resource id, so the preference must hold a valid color id.
		topRelative.setBackgroundColor(getResources().getColor(
				sharedread.getInt(CURRENT_THEME,R.color.theme_1)));
		changeButtonTheme();
		topRelative.invalidate();
	}



	/**
	 * Same repaint as onResume, plus a log of the stored id; the theme click calls it after
	 * writing a new value.
	 */
	void setCurrentTheme() {
		Log.i("theme", "getbg color "
				+ sharedread.getInt(CURRENT_THEME,R.color.theme_1));
		topRelative.setBackgroundColor(getResources().getColor(
				sharedread.getInt(CURRENT_THEME,R.color.theme_1)));

		changeButtonTheme();
		topRelative.invalidate();

	}

	@SuppressWarnings("deprecation")
	private void changeButtonTheme() {

		// Picks the drawable set matching the stored theme; an unknown value matches no case and
		// leaves every button background as it was.
		switch(sharedread.getInt(CURRENT_THEME,R.color.theme_1))
		{

		case R.color.theme_1:
			audioSetting.setBackgroundDrawable(getResources().getDrawable(R.drawable.audio_d_theme_1));
			setAutoOff.setBackgroundDrawable(getResources().getDrawable(R.drawable.sleep_d_theme1));
			safeEar.setBackgroundDrawable(getResources().getDrawable(R.drawable.sound_d_theme1));
			shakeToggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.shake_d_theme1));
			scan.setBackgroundDrawable(getResources().getDrawable(R.drawable.scan_d_theme1));
			theme.setBackgroundDrawable(getResources().getDrawable(R.drawable.themes_d_theme1));
			end.setBackgroundDrawable(getResources().getDrawable(R.drawable.end_d_theme1));
			break;case R.color.theme_2:
				audioSetting.setBackgroundDrawable(getResources().getDrawable(R.drawable.audio_d_theme2));
				setAutoOff.setBackgroundDrawable(getResources().getDrawable(R.drawable.sleep_d_theme2));
				safeEar.setBackgroundDrawable(getResources().getDrawable(R.drawable.sound_d_theme2));
				shakeToggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.shake_d_theme2));
				scan.setBackgroundDrawable(getResources().getDrawable(R.drawable.scan_d_theme2));
				theme.setBackgroundDrawable(getResources().getDrawable(R.drawable.themes_d_theme2));
				end.setBackgroundDrawable(getResources().getDrawable(R.drawable.end_d_theme2));
				break;case R.color.theme_3:
					audioSetting.setBackgroundDrawable(getResources().getDrawable(R.drawable.audio_d_theme3));
					setAutoOff.setBackgroundDrawable(getResources().getDrawable(R.drawable.sleep_d_theme3));
					safeEar.setBackgroundDrawable(getResources().getDrawable(R.drawable.sound_d_theme3));
					shakeToggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.shake_d_theme3));
					scan.setBackgroundDrawable(getResources().getDrawable(R.drawable.scan_d_theme3));
					theme.setBackgroundDrawable(getResources().getDrawable(R.drawable.themes_d_theme3));
					end.setBackgroundDrawable(getResources().getDrawable(R.drawable.end_d_theme3));
					break;case R.color.theme_4:
						audioSetting.setBackgroundDrawable(getResources().getDrawable(R.drawable.audio_d_theme4));
						setAutoOff.setBackgroundDrawable(getResources().getDrawable(R.drawable.sleep_d_theme4));
						safeEar.setBackgroundDrawable(getResources().getDrawable(R.drawable.sound_d_theme4));
						shakeToggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.shake_d_theme4));
						scan.setBackgroundDrawable(getResources().getDrawable(R.drawable.scan_d_theme4));
						theme.setBackgroundDrawable(getResources().getDrawable(R.drawable.themes_d_theme4));
						end.setBackgroundDrawable(getResources().getDrawable(R.drawable.end_d_theme4));
						break;
		}
	}

	/**
	 * Shows a no-title dialog where the checkbox turns shake detection on or off and the SeekBar
	 * sets its sensitivity, each change written to preferences at once.
	 */
	public void settingMethod()
	{
		Dialog shakeDialog = new Dialog(getActivity());
		shakeDialog.setCanceledOnTouchOutside(false);
		shakeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		shakeDialog.setContentView(R.layout.shake_layout);
		shakeDialog.show();
		final CheckBox checkforShake=(CheckBox) shakeDialog.findViewById(R.id.checkforshake);	
		checkforShake.setChecked(sharedread.getBoolean(CHECK_FOR_SHAKE_TOGGLE, false));
		final LinearLayout shakeLayout=(LinearLayout) shakeDialog.findViewById(R.id.shake_invisible);
		// Initial visibility is set without animation so the dialog opens in its stored state.
		if(sharedread.getBoolean(CHECK_FOR_SHAKE_TOGGLE, false))
		{
			shakeLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			shakeLayout.setVisibility(View.GONE);
		}
		final SeekBar shakeSeek = (SeekBar) shakeDialog.findViewById(R.id.shakeseek);
		((Welcome)getActivity()).changeThemeOfSeekBar(shakeSeek);
		RelativeLayout relative1= (RelativeLayout)shakeDialog.findViewById(R.id.relative1);
		RelativeLayout settingLayout=(RelativeLayout)shakeDialog.findViewById(R.id.setting_layout);
		TextView text =(TextView)shakeDialog.findViewById(R.id.text_for_sensitivity);
		
		((Welcome)getActivity()).changeThemeOfTextView(text);
		((Welcome)getActivity()).changeThemeOfRelative( relative1);
		((Welcome)getActivity()).changeThemeOfRelative( settingLayout);
		
		// Progress is restored before the change listener is attached below, so restoring it does
		// not write the value back.
		shakeSeek.setProgress(sharedread.getInt(SHAKE_SENSITIVITY, 300));
		checkforShake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Showing the layout first lets slide_down animate a visible view; the saved
				// sensitivity is reloaded into the bar.
				if(isChecked)
				{
					shakeLayout.setVisibility(View.VISIBLE);
					shakeLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down));
					shakeSeek.setProgress(sharedread.getInt(SHAKE_SENSITIVITY, 300));
				}
				else
				{
					// The layout slides up first and is set GONE 250 ms later, so the animation
					// plays before the space collapses.
					shakeLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up));
					 shakeLayout.postDelayed(new Runnable() {
				            @Override
				            public void run() {
				            	 shakeLayout.setVisibility(View.GONE);
				            }
				          }, 250);
				}

				// Written on every check change, so the flag matches the checkbox even if the
				// dialog is closed without further action.
				editor.putBoolean(CHECK_FOR_SHAKE_TOGGLE, isChecked);
				editor.commit();
			}
		});

		shakeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				// Each progress step is committed immediately, including every intermediate value
				// while the user drags.
				editor.putInt(SHAKE_SENSITIVITY, progress);
				editor.commit();
			}
		});

	}

	/**
	 * Shows a no-title dialog where the user types minutes; Set hands the number to the playback
	 * service and Close dismisses it.
	 */
	public void sleepTimerMethod()
	{
		final Dialog timerdialog =new Dialog(getActivity());
		timerdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		timerdialog.setContentView(R.layout.sleep_timer_layout);
		timerdialog.setCanceledOnTouchOutside(false);
		timerdialog.show();
		RelativeLayout sleepRelative=(RelativeLayout)timerdialog.findViewById(R.id.sleep_relative);
		RelativeLayout relative=(RelativeLayout)timerdialog.findViewById(R.id.relative);
		((Welcome)getActivity()).changeThemeOfRelative( relative);
		((Welcome)getActivity()).changeThemeOfRelative(sleepRelative );
		final EditText sleep_timer_time=(EditText)timerdialog.findViewById(R.id.sleep_time_min);
		Button set_timer=(Button)timerdialog.findViewById(R.id.set_time);
		Button cancel=(Button)timerdialog.findViewById(R.id.close);
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timerdialog.dismiss();
			}
		});
		set_timer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// matches("") is a whole-string regex match, so it is true only for an empty
				// field; whitespace-only text falls through to parsing.
				if(sleep_timer_time.getText().toString().matches(""))
				{new AlertDialog.Builder(getActivity()).setMessage("Enter Time in mins").show();}else
				{
					// For input "15" this calls stopSongAfter(15); a non-numeric entry or a
					// missing service throws, which is caught and shown as a toast, and the dialog
					// is dismissed in both cases.
					try{
					((Welcome)getActivity()).pservice.stopSongAfter(Integer.parseInt(sleep_timer_time.getText()+""));
					}catch(Exception e)
					{
						Toast.makeText(getActivity(), "Songs are not Playing", Toast.LENGTH_LONG).show();
					}
					timerdialog.dismiss();
				}
			}
		});
		
	}

}
