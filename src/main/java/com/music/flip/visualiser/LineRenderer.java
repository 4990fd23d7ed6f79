package com.music.flip.visualiser;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Oscilloscope: a line through the waveform across the view, drawn with the flash paint while
 * the audio is loud.
 */
public class LineRenderer extends Renderer {

	// Root mean square of the waveform, as a part of full scale, above which the flash paint is used.
	static final float FLASH_THRESHOLD = 0.35f;

	Paint linePaint;
	Paint flashPaint;
	boolean cycleColor;

	public LineRenderer(Paint linePaint, Paint flashPaint, boolean cycleColor) {
		this.linePaint = linePaint;
		this.flashPaint = flashPaint;
		this.cycleColor = cycleColor;
	}

	@Override
	public void render(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
		if (waveform == null || waveform.length < 2) {
			return;
		}
		if (cycleColor) {
			cycleColor(linePaint);
		}
		// Waveform bytes are unsigned 8-bit samples, 128 being silence.
		float[] points = new float[(waveform.length - 1) * 4];
		double sum = 0;
		for (int i = 0; i < waveform.length; i++) {
			int sample = (waveform[i] & 0xff) - 128;
			sum += sample * sample;
			float x = rect.left + rect.width() * i / (float) (waveform.length - 1);
			float y = rect.exactCenterY() - sample * rect.height() / 256f;
			if (i > 0) {
				points[i * 4 - 2] = x;
				points[i * 4 - 1] = y;
			}
			if (i < waveform.length - 1) {
				points[i * 4] = x;
				points[i * 4 + 1] = y;
			}
		}
		boolean loud = Math.sqrt(sum / waveform.length) / 128 > FLASH_THRESHOLD;
		canvas.drawLines(points, loud ? flashPaint : linePaint);
	}
}
