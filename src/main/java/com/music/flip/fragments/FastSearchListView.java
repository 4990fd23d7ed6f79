package com.music.flip.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A ListView whose adapter is a SectionIndexer: the sections ("#", "a" to "z") are drawn down the
 * right edge, and a touch on one of them jumps the list to that section's first row.
 */
public class FastSearchListView extends ListView {

	private Paint mIndexPaint;
	private float mIndexWidth;
	// True while a touch that began on the index is going on.
	private boolean mIndexing;

	public FastSearchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mIndexWidth = 20 * getResources().getDisplayMetrics().density;
		mIndexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mIndexPaint.setColor(Color.GRAY);
		mIndexPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Object[] sections = ((SectionIndexer) getAdapter()).getSections();
		float letterHeight = (float) getHeight() / sections.length;
		mIndexPaint.setTextSize(Math.min(letterHeight, mIndexWidth) * 0.8f);
		for (int i = 0; i < sections.length; i++) {
			canvas.drawText(sections[i].toString().toUpperCase(), getWidth() - mIndexWidth / 2,
					(i + 0.8f) * letterHeight, mIndexPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mIndexing = ev.getX() > getWidth() - mIndexWidth;
		}
		if (!mIndexing) {
			return super.onTouchEvent(ev);
		}
		SectionIndexer indexer = (SectionIndexer) getAdapter();
		// The indexer clamps a section past either end to '#' or 'z'.
		int section = (int) (ev.getY() * indexer.getSections().length / getHeight());
		setSelection(indexer.getPositionForSection(section));
		return true;
	}
}
