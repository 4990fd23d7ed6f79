package com.music.flip.visualiser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.view.View;

import com.aphidmobile.flip.FlipViewController;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the player's sound with its renderers. Once linked, every capture of the player's audio
 * session (waveform and FFT) is kept and the view, and the flip view under it, redrawn.
 */
public class VisualizerView extends View {

	byte[] waveform;
	byte[] fft;
	Rect rect = new Rect();
	List<Renderer> renderers = new ArrayList<Renderer>();
	Visualizer visualizer;
	FlipViewController flipView;

	public VisualizerView(Context context) {
		super(context);
	}

	/**
	 * Captures the player's audio session for as long as this view is attached. The player must
	 * stay the same object (the service reuses it for every song).
	 */
	public void link(MediaPlayer player, FlipViewController flipView) {
		this.flipView = flipView;
		visualizer = new Visualizer(player.getAudioSessionId());
		// 1024, the largest size the platform's visualiser takes, gives 512 FFT bins.
		visualizer.setCaptureSize(1024);
		visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {

			@Override
			public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
				waveform = bytes;
				redraw();
			}

			@Override
			public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
				fft = bytes;
				redraw();
			}
		}, Visualizer.getMaxCaptureRate() / 2, true, true);
		visualizer.setEnabled(true);
	}

	void redraw() {
		invalidate();
		flipView.invalidate();
	}

	public void addRenderer(Renderer renderer) {
		renderers.add(renderer);
		invalidate();
	}

	public void clearRenderers() {
		renderers.clear();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		rect.set(0, 0, getWidth(), getHeight());
		for (Renderer renderer : renderers) {
			renderer.render(canvas, waveform, fft, rect);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Frees the audio effect when the now playing view goes away.
		if (visualizer != null) {
			visualizer.release();
			visualizer = null;
		}
	}
}
