/*
 * Arrow that bounces horizontally and sits left of its anchor, centred vertically.
 */
package com.obtevia.tutorial.arrow;

import android.content.Context;
import android.util.AttributeSet;

import com.obtevia.util.Utils;

public class AnimatedArrowRight extends AnimatedArrow {

	public AnimatedArrowRight(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public AnimatedArrowRight(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AnimatedArrowRight(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		isHorizontalDirection = true;
		setImageResource(Utils.getDrawableResId("tutorial_arrow_right"));
	}
	
	@Override
	protected void onAnchorLocationChanged(int x, int y) {
		// For a 40-px-high arrow beside a 20-px-high anchor at y=100, y becomes 100-(40-20)/2 =
		// 90; x moves left by the width plus distance plus 10, so after a forth move its right
		// edge ends 10 px before the anchor.
		super.onAnchorLocationChanged(x - (getWidth() + distance + 10), y - (getHeight() - mAnchorView.getHeight()) / 2);
	}
}
