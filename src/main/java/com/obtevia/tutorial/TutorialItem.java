/*
 * Base for a tutorial step that is active between beginAction and finishAction and notifies
 * registered listeners when it finishes; subclasses decide how visibility is applied.
 */
package com.obtevia.tutorial;

import java.util.ArrayList;
import java.util.List;

public abstract class TutorialItem {

	public interface OnTutorialItemListener {
		void onTutorialItemFinished(TutorialItem item);
	}
	
	private List<OnTutorialItemListener> mListenerList = new ArrayList<OnTutorialItemListener>();
	private boolean mIsActive;
	
	public TutorialItem() {
		
	}
	
	public void beginAction() {
		mIsActive = true;
	}
	
	public void finishAction() {
		// Listeners run while the item still reports active, because the flag is cleared only
		// afterwards.
		notifyActionFinised();
		mIsActive = false;
	}
	
	private void notifyActionFinised() {
		for (OnTutorialItemListener listener : mListenerList) {
			listener.onTutorialItemFinished(this);
		}
	}
	
	public void addOnTutorialItemListener(OnTutorialItemListener listener) {
		// Adding the same listener twice keeps one entry, so it is notified once per finish.
		if (!mListenerList.contains(listener)) {
			mListenerList.add(listener);
		}
	}
	
	public void removeOnTutorialItemListener(OnTutorialItemListener listener) {
		mListenerList.remove(listener);
	}
	
	public boolean isActive() {
		return mIsActive;
	}
	
	public void setActive(boolean isActive) {
		mIsActive = isActive;
	}

	public abstract void setVisibility(int visibility);
}
