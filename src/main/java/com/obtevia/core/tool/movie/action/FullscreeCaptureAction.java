/*
 * Replays a full-screen snapshot by drawing its StoredBitmap at the canvas origin, for 300 ms
 * unless a duration is given. The StoredBitmap holds the pixel data. clear and recycleBitmap
 * recycle it, transferTo passes the target directory to it, and it writes itself into the JSON
 * object and the Parcel ahead of the duration.
 */
package com.obtevia.core.tool.movie.action;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

import com.obtevia.core.tool.StoredBitmap;
import com.obtevia.util.Logger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FullscreeCaptureAction extends MovieAction {
	/**
	 * Duration used by every constructor that takes no duration argument.
	 */
	public static final long DDEFAULT_DURATION_MS = 300;
	protected StoredBitmap mSnapshotBitmap;

	protected FullscreeCaptureAction() {
	}

	public FullscreeCaptureAction(long durationMs, StoredBitmap snapshotBitmap) {
		super(durationMs);
		mSnapshotBitmap = snapshotBitmap;
	}

	public FullscreeCaptureAction(StoredBitmap snapshotBitmap) {
		super(DDEFAULT_DURATION_MS);
		mSnapshotBitmap = snapshotBitmap;
	}

	public FullscreeCaptureAction(Bitmap snapshotBitmap) {
		this(snapshotBitmap, true);
	}

	public FullscreeCaptureAction(Bitmap snapshotBitmap, boolean cache) {
		super(DDEFAULT_DURATION_MS);
		// Wraps the raw bitmap; the cache flag goes to StoredBitmap, and the one-argument
		// constructor passes true.
		mSnapshotBitmap = new StoredBitmap(snapshotBitmap, cache);
	}

	public void recycleBitmap() {
		mSnapshotBitmap.recycle();
	}

	@Override
	public boolean draw(Canvas canvas) {
		try {
			Bitmap bmp = mSnapshotBitmap.getBitmap();
			if (bmp != null) {
				// A fresh default Paint is created on every call.
				canvas.drawBitmap(bmp, 0, 0, new Paint());
			}
		} catch (OutOfMemoryError e) {
			Logger.w(getClass(), e);
		}
		return true;
	}

	@Override
	public void clear() {
		super.clear();
		// Base cleanup runs first, then the snapshot's bitmap is recycled.
		mSnapshotBitmap.recycle();
	}

	public void transferTo(File dir) {
		mSnapshotBitmap.transferTo(dir);
	};

	@Override
	protected JSONObject asJSONObject(JSONObject jsonObject)
			throws JSONException {
		mSnapshotBitmap.addToJSON(jsonObject);
		return super.asJSONObject(jsonObject);
	}

	@Override
	public void fromJSON(JSONObject jsonObject) {
		super.fromJSON(jsonObject);
		// The snapshot is rebuilt from the same JSON object the duration was read from.
		mSnapshotBitmap = StoredBitmap.fromJSON(jsonObject);

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Bitmap first, then duration; createFromParcel reads them back in this order.
		mSnapshotBitmap.writeToParcel(dest, flags);
		dest.writeLong(mDurationMs);
	}

	public static final Parcelable.Creator<FullscreeCaptureAction> CREATOR = new Parcelable.Creator<FullscreeCaptureAction>() {
		@Override
		public FullscreeCaptureAction[] newArray(int size) {
			return new FullscreeCaptureAction[size];
		}

		@Override
		public FullscreeCaptureAction createFromParcel(Parcel source) {
			StoredBitmap snapshotBitmap = StoredBitmap.CREATOR.createFromParcel(source);
			long durationMs = source.readLong();
			return new FullscreeCaptureAction(durationMs, snapshotBitmap);
		}
	};
}
