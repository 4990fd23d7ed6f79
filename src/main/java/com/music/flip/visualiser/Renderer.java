package com.music.flip.visualiser;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws one capture of the visualiser onto its canvas. waveform and fft are null until the first
 * capture of that kind arrives.
 */
public abstract class Renderer {

	private float hue;

	public abstract void render(Canvas canvas, byte[] waveform, byte[] fft, Rect rect);

	/**
	 * Moves the paint's colour a step round the colour wheel, keeping its alpha.
	 */
	void cycleColor(Paint paint) {
		hue = (hue + 2) % 360;
		paint.setColor(Color.HSVToColor(Color.alpha(paint.getColor()), new float[] { hue, 1f, 1f }));
	}

	/**
	 * Loudness of FFT bin k (0 is DC, then the real and imaginary byte pairs) on a log scale, from
	 * 0 for silence to about 1 for a full scale bin.
	 */
	static float magnitude(byte[] fft, int k) {
		double m = (k == 0) ? Math.abs(fft[0]) : Math.hypot(fft[2 * k], fft[2 * k + 1]);
		return (float) (20 * Math.log10(m + 1) / 45.2);
	}
}
