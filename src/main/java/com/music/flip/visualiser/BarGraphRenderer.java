package com.music.flip.visualiser;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * FFT bars across the view, one for every divisions bins, growing up from the bottom edge or,
 * with top, down from the top edge, each up to half the view's height.
 */
public class BarGraphRenderer extends Renderer {

	int divisions;
	Paint paint;
	boolean top;

	public BarGraphRenderer(int divisions, Paint paint, boolean top) {
		this.divisions = divisions;
		this.paint = paint;
		this.top = top;
	}

	@Override
	public void render(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
		if (fft == null) {
			return;
		}
		int bars = fft.length / 2 / divisions;
		for (int i = 0; i < bars; i++) {
			float x = rect.left + rect.width() * (i + 0.5f) / bars;
			float height = magnitude(fft, i * divisions) * rect.height() / 2;
			if (top) {
				canvas.drawLine(x, rect.top, x, rect.top + height, paint);
			} else {
				canvas.drawLine(x, rect.bottom, x, rect.bottom - height, paint);
			}
		}
	}
}
