/*
 * Handles touches on stamp views: the base class turns motion into drags, and onDrag moves the
 * view. A release or cancel less than 200 ms after the down counts as a tap, which commits the
 * stamp to the page through putStamp.
 */
package com.obtevia.core;

import android.view.MotionEvent;
import android.view.View;

import com.obtevia.shared.SharedLayouts;
import com.obtevia.util.Logger;
import com.obtevia.util.Utils;

public class OnStampTouchListener extends CustomOnDragListener{

	private long mLastActionDownTimeStamp;
	private static final long GESTURE_TAP_TRASHOLD_MS = 200;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		super.onTouch(v, event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastActionDownTimeStamp = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			long delay = System.currentTimeMillis() - mLastActionDownTimeStamp;
			Logger.d(DrawingCanvasView.class, "delay = " + delay);
			if (delay < GESTURE_TAP_TRASHOLD_MS){
				SharedLayouts.mDrawingCanvasView.putStamp();
			}
			break;
		}
		return true; // event is always consumed
	}
	
	@Override
	protected boolean onDrag(View v, MotionEvent event, int x, int y) {
		if (v instanceof StampView){
			((StampView)v).setLeftTop(x,y);
		}else {
			Utils.setXY(v, x,y);
		}
		Logger.d(OnStampTouchListener.class, "onDrag(): left/Top = " + x + "/" + y);
		return true;
	}
}
