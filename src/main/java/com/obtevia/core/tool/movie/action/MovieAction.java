/*
 * Base for timed replay steps that draw onto a Canvas and can be saved as JSON or passed in a
 * Parcel. Each action moves through NEW, IN_PROGRESS and FINISHED. prepareAction resets it to NEW,
 * beginAction records the start time, and getFactorAndSyncState turns elapsed time into a 0..1
 * progress value, switching to FINISHED once that value reaches 1. Subclasses extend asJSONObject
 * and fromJSON, calling up to these to add or read the duration.
 */
package com.obtevia.core.tool.movie.action;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcelable;

import com.obtevia.util.Logger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MovieAction implements Parcelable {

	public enum State {
		NEW, IN_PROGRESS, FINISHED
	}

	public static final String KEY_BITMAP_PATH_LOCAL = "key_bitmap_path_local";
	protected static final String KEY_DURATION = "key_duration";
	protected static final String KEY_PAINT = "KEY_PAINT"; 
	/**
	 * Stored by asJSONObject together with the duration, holding the runtime class name of the
	 * action.
	 */
	protected static final String KEY_ACTION_CLASS_NAME = "key_action_class_name";

	protected long mDurationMs;
	protected long mStartMs;
	protected State mState = State.NEW;
	/**
	 * Set through setInitialBItmap; SimplePathAction hands it to its drawing tool when the action
	 * begins.
	 */
	protected Bitmap mInitailBitmap;

	protected MovieAction() {
	}

	public MovieAction(long durationMs) {
		mDurationMs = durationMs;
	}

	public abstract boolean draw(Canvas canvas);

	protected void beginAction(Canvas canvas) {
		mStartMs = System.currentTimeMillis();
		mState = MovieAction.State.IN_PROGRESS;
		Logger.d(this, "mStartMs = " + mStartMs);
	}

	public void prepareAction() {
		mState = State.NEW;
	}

	protected void finishAction() {
		mState = MovieAction.State.FINISHED;
	}

	protected float getFactorAndSyncState() {
		// Example: started at 1000, now 1150, duration 300 gives 0.5; at 1300 or later the factor
		// is clamped to 1 and the state becomes FINISHED. A zero duration with positive elapsed
		// time divides to infinity and also clamps.
		float stepFactor = ((float) (System.currentTimeMillis() - mStartMs))
				/ ((float) mDurationMs);

		if (stepFactor >= 1.0f) {
			stepFactor = 1.0f;
			mState = MovieAction.State.FINISHED;
		}
		Logger.d(this, "millis = " + System.currentTimeMillis()
				+ ", mStartMs = " + mStartMs + ", duration = " + mDurationMs);
		Logger.d(this, "stepFactor = " + stepFactor);
		return stepFactor;
	}

	public void setDurationMS(long durationMS) {
		this.mDurationMs = durationMS;
	}

	public long getDurationMs() {
		return mDurationMs;
	}

	public void clear() {
	}

	/**
	 * Subclasses override the protected overload, which fills one shared object as each level
	 * calls up the class chain.
	 */
	public final JSONObject asJsonObject() throws JSONException {
		return asJSONObject(new JSONObject());
	}

	protected JSONObject asJSONObject(JSONObject jsonObj) throws JSONException {
		jsonObj.put(KEY_DURATION, this.mDurationMs);
		jsonObj.put(KEY_ACTION_CLASS_NAME, getClass().getName());
		return jsonObj;
	}

	public void fromJSON(JSONObject jsonObject) {
		// A missing duration key reads as 0.
		mDurationMs = jsonObject.optLong(KEY_DURATION);
	}

	public void transferTo(File dir) {
	}

	public void setInitialBItmap(Bitmap initailBitmap) {
		this.mInitailBitmap = initailBitmap;
	}
}
