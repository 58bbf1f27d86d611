package com.qihoo.atlas.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The support library's ViewPager, whose page listener also learns which way the last drag went
 * and where the pager stands when the scroll state changes.
 */
public class ViewPager extends android.support.v4.view.ViewPager {
	/** The last drag went towards the right end (the finger moved left). */
	public static final int DRAG_TO_RIGHT_END = 1;
	/** The last drag went towards the left end (the finger moved right). */
	public static final int DRAG_TO_LEFT_END = 2;
	private float mDownX;
	/**
	 * Stays 0 until the first move that changes x, then keeps the last direction across later
	 * gestures, since nothing resets it.
	 */
	private int mDragDirect;

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state, int dragDirect, int position);
	}

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && ev.getX() != mDownX) {
			// A move back onto the down point leaves the direction as it was. An x left of the
			// down point means the finger moved left.
			mDragDirect = ev.getX() < mDownX ? DRAG_TO_RIGHT_END : DRAG_TO_LEFT_END;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Hides the support setter of the same name by wrapping the three-argument listener. Scroll
	 * and select calls pass straight through.
	 */
	public void setOnPageChangeListener(final OnPageChangeListener listener) {
		super.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				listener.onPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Direction and item are read when the state changes, not when the drag began.
				listener.onPageScrollStateChanged(state, mDragDirect, getCurrentItem());
			}
		});
	}
}
