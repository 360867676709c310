/*
 * Turns touch events into drag positions. ACTION_DOWN records the finger's raw screen point and
 * the view's starting offset, and each ACTION_MOVE adds the finger's movement to that offset
 * before calling onDrag.
 */
package com.obtevia.core;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Follows a finger that drags a view and reports each new left-top position through onDrag.
 */
public abstract class CustomOnDragListener implements View.OnTouchListener {

	private float mDownRawX, mDownRawY;
	private int mStartX, mStartY;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownRawX = event.getRawX();
			mDownRawY = event.getRawY();
			// The start offset comes from the margins when the view has margin layout params, and
			// otherwise from its current left and top.
			if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
				mStartX = params.leftMargin;
				mStartY = params.topMargin;
			} else {
				mStartX = v.getLeft();
				mStartY = v.getTop();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates don't shift as the view itself moves. For example, a start of
			// 40, a down event at 100 and a move to 130 give x = 70.
			int x = mStartX + (int) (event.getRawX() - mDownRawX);
			int y = mStartY + (int) (event.getRawY() - mDownRawY);
			return onDrag(v, event, x, y);
		}
		// Returning true for DOWN and every other action keeps the view receiving the rest of the
		// gesture.
		return true;
	}

	protected abstract boolean onDrag(View v, MotionEvent event, int x, int y);
}
