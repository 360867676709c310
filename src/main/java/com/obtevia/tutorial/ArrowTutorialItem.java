/*
 * Wraps one animated arrow view as a tutorial item, building a downward or rightward arrow from
 * the direction and passing begin, finish, anchor and visibility calls on to it.
 */
package com.obtevia.tutorial;

import android.app.Activity;
import android.view.View;

import com.obtevia.tutorial.arrow.AnimatedArrow;
import com.obtevia.tutorial.arrow.AnimatedArrowDown;
import com.obtevia.tutorial.arrow.AnimatedArrowRight;

public class ArrowTutorialItem extends TutorialItem {

	private AnimatedArrow mArrow;
	
	public ArrowTutorialItem(Activity act, AnimatedArrow.ArrowDirection direction) {
		// Any direction other than DOWN, including RIGHT, builds a rightward arrow.
		switch (direction) {
		case DOWN:
			mArrow = new AnimatedArrowDown(act);
			break;
		case RIGHT:
		default:
			mArrow = new AnimatedArrowRight(act);
			break;
		}
	}

	@Override
	public void beginAction() {
		super.beginAction();
		mArrow.start();
	}
	
	@Override
	public void finishAction() {
		super.finishAction();
		// cancelAnimation also hides the arrow, so finishing the item removes it from view.
		mArrow.cancelAnimation();
	}
	
	public void setAnchorView(View view) {
		mArrow.setAnchorView(view);
	}
	
	public AnimatedArrow getArrow() {
		return mArrow;
	}

	@Override
	public void setVisibility(int visibility) {
		mArrow.setVisibility(visibility);
	}
	
}
