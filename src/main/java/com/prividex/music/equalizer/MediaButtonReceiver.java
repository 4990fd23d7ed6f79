/*
 * Turns each media key press from a headset into a start of PlaySongService, carrying the matching
 * action for the service to act on.
 */
package com.prividex.music.equalizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Hands the headset's media buttons (the system's MEDIA_BUTTON broadcast) to PlaySongService as
 * its intent_headset_* actions, once for each press.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		// Only the key-down event passes, so a press and its release start the service once. A
		// broadcast without a key event is dropped.
		if (event == null || event.getAction() != KeyEvent.ACTION_DOWN)
			return;
		String action;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_MEDIA_PLAY:
			action = PlaySongService.INTENT_HEADSET_PLAY;
			break;
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			action = PlaySongService.INTENT_HEADSET_PAUSE;
			break;
		case KeyEvent.KEYCODE_MEDIA_STOP:
			action = PlaySongService.INTENT_HEADSET_STOP;
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			action = PlaySongService.INTENT_HEADSET_NEXT;
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			action = PlaySongService.INTENT_HEADSET_PREVIOUS;
			break;
		// The hook button and play/pause both map to the toggle action.
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			action = PlaySongService.INTENT_HEADSET_PAUSE_PLAY;
			break;
		// Any other key starts nothing.
		default:
			return;
		}
		context.startService(new Intent(context, PlaySongService.class).setAction(action));
	}
}
