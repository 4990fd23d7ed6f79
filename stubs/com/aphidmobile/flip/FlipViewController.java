// Stand-in for the flip view library's FlipViewController, which no registry here serves: it shows
// its adapter's pages one at a time and flips on a swipe; the 3D flip animation is not rebuilt.
package com.aphidmobile.flip;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Shows the page adapter.getView(position, shownPage, this). A swipe up or left flips to the next
 * page, down or right to the previous one; taps reach the page's children, and a swipe along an
 * axis that a child under the finger can scroll (a list) scrolls that child instead.
 * notifyDataSetChanged rebinds the shown page; refreshPage only redraws it, as the library did.
 */
public class FlipViewController extends FrameLayout {

	public interface ViewFlipListener {
		void onViewFlipped(View view, int position);
	}

	private Adapter adapter;
	private View shown;
	private int position;
	private ViewFlipListener flipListener;
	private final int touchSlop;
	private float downX, downY;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			show(Math.max(0, Math.min(position, adapter.getCount() - 1)));
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public FlipViewController(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(Adapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		shown = null;
		show(0);
	}

	public void setOnViewFlipListener(ViewFlipListener listener) {
		flipListener = listener;
	}

	/**
	 * Redraws the page at pageIndex when it is the shown one.
	 */
	public void refreshPage(int pageIndex) {
		if (shown != null && pageIndex == position)
			shown.invalidate();
	}

	private void show(int newPosition) {
		position = newPosition;
		if (adapter.getCount() == 0) {
			removeAllViews();
			shown = null;
			return;
		}
		View page = adapter.getView(newPosition, shown, this);
		if (page != shown) {
			removeAllViews();
			addView(page, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			shown = page;
		}
	}

	private void flip(int to) {
		if (adapter == null || to < 0 || to >= adapter.getCount())
			return;
		show(to);
		if (flipListener != null)
			flipListener.onViewFlipped(shown, to);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			return false;
		}
		if (ev.getActionMasked() != MotionEvent.ACTION_MOVE)
			return false;
		float dx = ev.getX() - downX, dy = ev.getY() - downY;
		boolean vertical = Math.abs(dy) > Math.abs(dx);
		float d = vertical ? dy : dx;
		return Math.abs(d) > touchSlop && !canScroll(this, vertical, d < 0 ? 1 : -1, (int) downX, (int) downY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX, dy = ev.getY() - downY;
			float d = Math.abs(dy) > Math.abs(dx) ? dy : dx;
			if (Math.abs(d) > touchSlop)
				flip(d < 0 ? position + 1 : position - 1);
		}
		return true;
	}

	/** Whether v or a child of it under (x, y) can scroll that way. */
	private boolean canScroll(View v, boolean vertical, int direction, int x, int y) {
		if (vertical ? v.canScrollVertically(direction) : v.canScrollHorizontally(direction))
			return true;
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View c = group.getChildAt(i);
				int cx = x + v.getScrollX() - c.getLeft(), cy = y + v.getScrollY() - c.getTop();
				if (c.getVisibility() == VISIBLE && cx >= 0 && cy >= 0 && cx < c.getWidth() && cy < c.getHeight()
						&& canScroll(c, vertical, direction, cx, cy))
					return true;
			}
		}
		return false;
	}
}
