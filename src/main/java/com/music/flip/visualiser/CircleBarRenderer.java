package com.music.flip.visualiser;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Bars pointing out of a circle in the middle of the view, one for every divisions FFT bins, each
 * as long as its bin is loud.
 */
public class CircleBarRenderer extends Renderer {

	Paint paint;
	int divisions;
	boolean cycleColor;

	public CircleBarRenderer(Paint paint, int divisions, boolean cycleColor) {
		this.paint = paint;
		this.divisions = divisions;
		this.cycleColor = cycleColor;
	}

	@Override
	public void render(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
		if (fft == null) {
			return;
		}
		if (cycleColor) {
			cycleColor(paint);
		}
		int bars = fft.length / 2 / divisions;
		float radius = Math.min(rect.width(), rect.height()) / 4f;
		for (int i = 0; i < bars; i++) {
			double angle = 2 * Math.PI * i / bars;
			float cos = (float) Math.cos(angle);
			float sin = (float) Math.sin(angle);
			float length = radius * (1 + magnitude(fft, i * divisions));
			canvas.drawLine(rect.exactCenterX() + cos * radius, rect.exactCenterY() + sin * radius,
					rect.exactCenterX() + cos * length, rect.exactCenterY() + sin * length, paint);
		}
	}
}
