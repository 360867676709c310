package com.obtevia.tutorial;

import android.app.Activity;
import android.view.View;

import com.obtevia.tutorial.arrow.AnimatedArrow;
import com.obtevia.util.Logger;

public class NeonMarkerTutorial extends Tutorial {

	/**
	 * These indices follow the order items are added in the constructor, so reordering those calls
	 * breaks the show and hide methods.
	 */
	private static final int ITEM_INDEX_MARKER = 0;
	private static final int ITEM_INDEX_NEON_MARKE = 1;
	private static final int ITEM_INDEX_SUBMIT = 2;
	
	public enum TutorialState {
		NONE,
		MARKER,
		NEON_MARKER,
		SUBMIT
	}
	
	private ArrowTutorialItem mMarkerArrowDown;
	private ArrowTutorialItem mNeonMarkerArrowRight;
	private ArrowTutorialItem mSubmitArrowDown;
	
	/**
	 * Index 0 (NONE) means no step. The item listeners move 1 to 2 to 3, and SUBMIT wraps back to
	 * 0.
	 */
	private TutorialState[] mSequence = new TutorialState[] {
		TutorialState.NONE,
		TutorialState.MARKER,
		TutorialState.NEON_MARKER,
		TutorialState.SUBMIT
	};
	
	private int mCurrentStateIndex = 0;
	
	public TutorialState getState() {
		return mSequence[mCurrentStateIndex];
	}
	
	public NeonMarkerTutorial(Activity activity) {
		super(activity);
		
		mMarkerArrowDown = new ArrowTutorialItem(activity, AnimatedArrow.ArrowDirection.DOWN);
		mNeonMarkerArrowRight = new ArrowTutorialItem(activity, AnimatedArrow.ArrowDirection.RIGHT);
		mSubmitArrowDown = new ArrowTutorialItem(activity, AnimatedArrow.ArrowDirection.DOWN);
		
		// Arrows live in the activity's content view so they can be placed over any anchor.
		mActivityRootView.addView(mMarkerArrowDown.getArrow());
		mActivityRootView.addView(mNeonMarkerArrowRight.getArrow());
		mActivityRootView.addView(mSubmitArrowDown.getArrow());
		
		// Calls super because this class's own addTutorialItem does nothing.
		super.addTutorialItem(mMarkerArrowDown);
		super.addTutorialItem(mNeonMarkerArrowRight);
		super.addTutorialItem(mSubmitArrowDown);
		
		// Must come after the adds, because setVisibilityAll only touches items already in the
		// list.
		setVisibilityAll(View.GONE);
		
		setListeners();
	}
	
	private void setListeners() {
		// This fires on any finishAction of this item, including hideMarkerTutorialItem and being
		// replaced by showItemAtIndex. So hiding the arrow during MARKER advances the step.
		mMarkerArrowDown.addOnTutorialItemListener(new TutorialItem.OnTutorialItemListener() {
			@Override
			public void onTutorialItemFinished(TutorialItem item) {
				// if state is this tutorial's state, progress the state
				if (mSequence[mCurrentStateIndex] == TutorialState.MARKER) {
					mCurrentStateIndex++;
				}
			}
		});
		
		mNeonMarkerArrowRight.addOnTutorialItemListener(new TutorialItem.OnTutorialItemListener() {
			@Override
			public void onTutorialItemFinished(TutorialItem item) {
				// if state is this tutorial's state, progress the state
				if (mSequence[mCurrentStateIndex] == TutorialState.NEON_MARKER) {
					mCurrentStateIndex++;
				}
			}
		});
		
		mSubmitArrowDown.addOnTutorialItemListener(new TutorialItem.OnTutorialItemListener() {
			@Override
			public void onTutorialItemFinished(TutorialItem item) {
				// if state is this tutorial's state, restart the sequence
				if (mSequence[mCurrentStateIndex] == TutorialState.SUBMIT) {
					// Back to NONE, where no show method has any effect until startTutorial runs
					// again.
					mCurrentStateIndex = 0;
				}
			}
		});
	}

	/**
	 * Only sets the step and shows nothing; the base startTutorial is not called. An inactive
	 * tutorial stays in NONE.
	 */
	@Override
	public void startTutorial() {
		// start at the marker step only when the tutorial is active
		if (isActive()) {
			mCurrentStateIndex = 1;
		}
		else {
			mCurrentStateIndex = 0;
		}
	}

	@Override
	/** The arrows that this class uses are predefined, so this method should not be used */
	public void addTutorialItem(TutorialItem item) {
		Logger.d(NeonMarkerTutorial.class, "addTutorialItem: item set is predefined. The method does nothing");
	}
	
	/* 
	 * Methods for controlling the appearance of each of the tutorial arrows
	 */

	public void setMarkerArrowAnchor(View view) {
		mMarkerArrowDown.setAnchorView(view);
	}
	
	public void setNeonMarkerArrowAnchor(View view) {
		mNeonMarkerArrowRight.setAnchorView(view);
	}
	
	public void setSubmitArrowAnchor(View view) {
		mSubmitArrowDown.setAnchorView(view);
	}
	
	public void showNeonTutorialMarker() {
		// only show arrow if tutorial is in the Neon Marker step
		if (mSequence[mCurrentStateIndex] == TutorialState.NEON_MARKER) {
			showItemAtIndex(ITEM_INDEX_NEON_MARKE);
		}
	}
	
	public void showSubmitTutorialItem() {
		// only show arrow if tutorial is in the Submit step
		if (mSequence[mCurrentStateIndex] == TutorialState.SUBMIT) {
			showItemAtIndex(ITEM_INDEX_SUBMIT);
		}
	}
	
	public void showMarkerTutorialItem() {
		// only show arrow if tutorial is in the Marker step
		if (mSequence[mCurrentStateIndex] == TutorialState.MARKER) {
			showItemAtIndex(ITEM_INDEX_MARKER);
		}
	}
	
	public void hideMarkerTutorialItem() {
		hideItemAtIndex(ITEM_INDEX_MARKER);
	}
	
	public void hideNeonMarkerTutorialItem() {
		hideItemAtIndex(ITEM_INDEX_NEON_MARKE);
	}
	
	public void hideSubmitTutorialItem() {
		hideItemAtIndex(ITEM_INDEX_SUBMIT);
	}

	
	public ArrowTutorialItem getSubmitItem() {
		return mSubmitArrowDown;
	}
	
	public ArrowTutorialItem getMarkerItem() {
		return mMarkerArrowDown;
	}
}
