/*
 * Holds an ordered list of tutorial items and tracks at most one current item, which has begun its
 * action. Advancing, showing another item, hiding or stopping finishes the current item first, so
 * its listeners run. Subclasses attach item views to the activity's content root and may show
 * items by index out of order.
 */
package com.obtevia.tutorial;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class Tutorial {
	
	private List<TutorialItem> mTutorialItemList = new ArrayList<TutorialItem>();
	/**
	 * -1 means no item has been shown yet, so the first performNextAction moves to index 0.
	 */
	private int mCurrentItemIndex = -1;
	private TutorialItem mCurrentItem;
	
	protected boolean mIsTutorialActive = false;

	protected ViewGroup mActivityRootView;
	
	public Tutorial(Activity activity) {
		// android.R.id.content is the activity's content root, where subclasses add their overlay
		// views.
		this((ViewGroup) activity.findViewById(android.R.id.content));
	}
	
	public Tutorial(ViewGroup rootView) {
		mActivityRootView = rootView;
	}
	
	public void addTutorialItem(TutorialItem item) {
		mTutorialItemList.add(item);
	}
	
	public void startTutorial() {
		mCurrentItemIndex = -1;
		performNextAction();
	}
	
	public boolean isActive() {
		return mIsTutorialActive;
	}
	
	public void setActive(boolean isTutorialActive) {
		mIsTutorialActive = isTutorialActive;
	}
	
	public void clear() {
		mTutorialItemList.clear();
	}

    /**
     * Applies the given visibility to every tutorial item.
     * @param visibility view visibility constant
     */
    protected void setVisibilityAll(int visibility) {
		for (TutorialItem tutorialItem : mTutorialItemList) {
			tutorialItem.setVisibility(visibility);
		}
	}
	
	public void performNextAction() {
		if (mCurrentItem != null) {
			mCurrentItem.finishAction();
			mCurrentItem = null;
		}
		
		// The index grows even past the end: with two items, a third call sets it to 2, shows
		// nothing and leaves no current item.
		mCurrentItemIndex++;
		showItemAtIndexInternal(mCurrentItemIndex);
	}
	
	private void showItemAtIndexInternal(int index) {
		if (index >= 0 && index < mTutorialItemList.size()) {
			mCurrentItemIndex = index;
			mCurrentItem = mTutorialItemList.get(index);
			mCurrentItem.beginAction();
		}
	}
	
	public void stopTutorial() {
		if (mCurrentItem != null) {
			mCurrentItem.finishAction();
			mCurrentItem = null;
		}
		
		mCurrentItemIndex = -1;
	}
	
	protected void showItemAtIndex(int index) {
		if (isValidIndex(index)) {
			// Showing the item that is already current does nothing, so its animation is not
			// restarted.
			if (mCurrentItem != mTutorialItemList.get(index)) {
				
				if (mCurrentItem != null) {
					mCurrentItem.finishAction();
					mCurrentItem = null;
				}
				
				showItemAtIndexInternal(index);
			}
		}
	}
	
	private boolean isValidIndex(int index) {
		return 	(index >= 0) &
				(index < mTutorialItemList.size());
	}
	
	protected void hideItemAtIndex(int index) {
		if (index >= 0 && index < mTutorialItemList.size()) {
			// Finishes the item whether or not it is current, which fires its listeners; a
			// current item stops being current, so it can be shown again.
			mTutorialItemList.get(index).finishAction();
			if (mCurrentItem == mTutorialItemList.get(index)) {
				mCurrentItem = null;
			}
		}
	}
}
