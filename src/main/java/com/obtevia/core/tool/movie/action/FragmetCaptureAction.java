/*
 * Replays a captured bitmap fragment at a fixed left/top offset with its own Paint. It adds those
 * three values to the full-screen capture's stored bitmap and duration. When saving to JSON or a
 * Parcel, it writes the position and paint next to the stored bitmap, and the creator reads them
 * back in the same order before rebuilding through the StoredBitmap constructor.
 */
package com.obtevia.core.tool.movie.action;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

import com.obtevia.core.tool.StoredBitmap;
import com.obtevia.util.SerializeUtils;
import com.obtevia.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmetCaptureAction extends FullscreeCaptureAction {
	private static final String KEY_LEFT = "key_left";
	private static final String KEY_TOP = "key_top";

	private int mLeft;
	private int mTop;
	private Paint mPaint;

	protected FragmetCaptureAction() {
	};

	public FragmetCaptureAction(long durationMs, int left, int top,
			Bitmap snapshotBitmap, Paint paint) {
		// The bitmap-only super constructor sets the default duration, so the given duration has
		// to be assigned after it.
		super(snapshotBitmap);
		mDurationMs = durationMs;
		init(left, top, paint);
	}

	public FragmetCaptureAction(long durationMs, int left, int top,
			StoredBitmap snapshotBitmap, Paint paint) {
		super(durationMs, snapshotBitmap);
		init(left, top, paint);
	}

	private void init(int left, int top, Paint paint) {
		mLeft = left;
		mTop = top;
		// The Paint copy constructor keeps later changes to the caller's Paint from altering how
		// this action draws.
		mPaint = new Paint(paint);
	}

	@Override
	public void fromJSON(JSONObject jsonObject) {
		super.fromJSON(jsonObject);
		mLeft = jsonObject.optInt(KEY_LEFT);
		mTop = jsonObject.optInt(KEY_TOP);
		// Missing left or top keys read as 0 through optInt.
		mPaint = SerializeUtils.getPaintFormJson(jsonObject.optJSONObject(KEY_PAINT));
	}

	@Override
	protected JSONObject asJSONObject(JSONObject jsonObj)
			throws JSONException {
		jsonObj.put(KEY_LEFT, mLeft);
		jsonObj.put(KEY_TOP, mTop);
		jsonObj.put(KEY_PAINT, SerializeUtils.asJSON(mPaint));  
		// Own keys are added first, then the parent adds the bitmap, duration and class name to
		// the same object.
		return super.asJSONObject(jsonObj);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean draw(Canvas canvas) {
		Bitmap bmp = mSnapshotBitmap.getBitmap();
		if (bmp != null) {
			// The fragment is drawn with its top-left corner at the stored offset; when the stored
			// bitmap yields null, nothing is drawn but true is still returned.
			canvas.drawBitmap(bmp, mLeft, mTop, mPaint);
		}
		return true;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match createFromParcel: bitmap, duration, left, top, paint.
		mSnapshotBitmap.writeToParcel(dest, flags);
		dest.writeLong(mDurationMs);
		dest.writeInt(mLeft);
		dest.writeInt(mTop);  
		Utils.writeToParcel(mPaint, dest, flags);
	}

	public static final Parcelable.Creator<FragmetCaptureAction> CREATOR = new Parcelable.Creator<FragmetCaptureAction>() {
		@Override
		public FragmetCaptureAction[] newArray(int size) {
			return new FragmetCaptureAction[size];
		}

		@Override
		public FragmetCaptureAction createFromParcel(Parcel source) {
			StoredBitmap snapshotBitmap = StoredBitmap.CREATOR.createFromParcel(source);
			long durationMs = source.readLong();
			int left = source.readInt();
			int top = source.readInt();
			Paint paint = Utils.readPaintFromParcel(source);
			return new FragmetCaptureAction(durationMs, left, top,
					snapshotBitmap, paint);
		}
	};
}
