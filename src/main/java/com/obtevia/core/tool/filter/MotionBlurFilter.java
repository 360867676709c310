/*
 * Box blur with a long horizontal radius and no vertical spread, which streaks pixels along rows.
 */
package com.obtevia.core.tool.filter;

import com.obtevia.core.DrawingCanvasView;
import com.obtevia.util.Utils;

public class MotionBlurFilter extends BlurFilter {

	public static final int ID = 4;

	public MotionBlurFilter(DrawingCanvasView.LongOperationCallback longOperationCallback) {
		super(longOperationCallback);
		mHRadius = 20;
		// With radius 0 the vertical pass only transposes pixels back, leaving columns unblurred.
		mVRadius = 0;
	}

	@Override
	public String getIcon() {
		return "" + Utils.getDrawableResId("filter_motionblur_icon");
	}
	
	@Override
	public int getId() {
		return ID;
	}

}
