package com.qihoo.atlas.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.qihoo.atlas.R;

/**
 * The pager of the pictures: a tap on a page goes to its OnItemClickListener. Each page view
 * carries its position as its tag.
 */
public class TouchImagePager extends ViewPager {
	private OnItemClickListener mOnItemClickListener;
	private final GestureDetector mTapDetector;

	public interface OnItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	public TouchImagePager(Context context) {
		this(context, null);
	}

	public TouchImagePager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (mOnItemClickListener != null) {
					// Parent is null and the id equals the position. The view is null on the
					// related page.
					mOnItemClickListener.onItemClick(null, getCurrentView(), getCurrentItem(),
							getCurrentItem());
				}
				return true;
			}
		});
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event before the children, so a tap is seen even when a page
		// consumes it. Its result is ignored and never blocks dispatch.
		mTapDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/** The picture of the current page, or null (the related page has none). */
	public TouchImageView getCurrentView() {
		// Matches the Integer tag of a picture page; the related page's String tag never matches.
		View page = findViewWithTag(getCurrentItem());
		return page == null ? null : (TouchImageView) page.findViewById(R.id.touch_imageview);
	}
}
