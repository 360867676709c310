/*
 * Arrow that bounces vertically and sits above its anchor, centred horizontally.
 */
package com.obtevia.tutorial.arrow;

import android.content.Context;
import android.util.AttributeSet;

import com.obtevia.util.Utils;

public class AnimatedArrowDown extends AnimatedArrow {

	public AnimatedArrowDown(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public AnimatedArrowDown(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AnimatedArrowDown(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		isHorizontalDirection = false;
		setImageResource(Utils.getDrawableResId("tutorial_arrow_down"));
	}

	@Override
	protected void onAnchorLocationChanged(int x, int y) {
		// For a 40-px-wide arrow over a 100-px anchor at x=200, x becomes 200-(40-100)/2 = 230; y
		// is raised by the arrow height plus distance plus 10, so even after a forth move its
		// bottom ends 10 px above the anchor.
		super.onAnchorLocationChanged(x - (getWidth() - mAnchorView.getWidth()) / 2, y - (getHeight() + distance + 10));
	}
}
