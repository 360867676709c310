/*
 * Records a freehand path as a list of timed, coloured points and replays it through a DrawingTool
 * created from the stored tool type. startPath and addPoint fill the list during recording. On
 * replay, draw is called repeatedly: the first call begins the action, and each point is fed to
 * the tool once. The replay moves on to the next point only after the time since beginAction
 * reaches that point's timestamp. A colour change between consecutive points starts a new segment
 * instead of extending the current one. The point list and tool type are saved to JSON and to a
 * Parcel.
 */
package com.obtevia.core.tool.movie.action;

import android.graphics.Canvas;
import android.os.Parcel;
import android.os.Parcelable;

import com.obtevia.core.SegmentedPath;
import com.obtevia.core.tool.draw.BaseDrawingTool;
import com.obtevia.core.tool.draw.BaseDrawingTool.DrawingToolType;
import com.obtevia.core.tool.draw.DrawingTool;
import com.obtevia.util.ColorTimedPoint;
import com.obtevia.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimplePathAction extends MovieAction {
	private static final int NOT_INITED = -1;
	/**
	 * Recording start set by startPath; addPoint subtracts it so each point carries milliseconds
	 * since the path started.
	 */
	private long mPathStartMs = -1;
	private BaseDrawingTool.DrawingToolType mDrawingToolType;
	private List<ColorTimedPoint> mPointList = new ArrayList<ColorTimedPoint>();
	/**
	 * Index of the point being replayed; the previous point is the one just before it.
	 */
	private int mCurrentPointId;
	/**
	 * Last index already passed to the drawing tool, so a point still waiting for its time is not
	 * added again on later frames; NOT_INITED until the first point is added.
	 */
	private int mLastAddedPoint;

	private DrawingTool mDrawingTool;

	private static final String KEY_DRAWIG_TOOL_TYPE = "key_drawig_tool_type";
	private static final String KEY_TIMED_POINT_ARRAY = "key_timed_point_array";

	private SimplePathAction() {
	}

	public SimplePathAction(DrawingToolType drawingToolType) {
		this.mDrawingToolType = drawingToolType;
	}

	public SimplePathAction(DrawingToolType drawingToolType, long durationMs,
			List<ColorTimedPoint> pointList) {
		super(durationMs);
		this.mPointList = pointList;
		this.mDrawingToolType = drawingToolType;
	}

	public void addPoint(float x, float y, int color, float strokeWidth) {
		mPointList.add(new ColorTimedPoint(x, y, System.currentTimeMillis()
				- mPathStartMs, color, strokeWidth));
	}

	@Override
	public void fromJSON(JSONObject jsonObject) {
		super.fromJSON(jsonObject);
		JSONArray pointArray = jsonObject.optJSONArray(KEY_TIMED_POINT_ARRAY);
		// Points are appended to the existing list, which is empty for an action built with the
		// no-argument constructor.
		int length = pointArray.length();
		for (int i = 0; i < length; i++) {
			JSONObject pointAsJsonObject = pointArray.optJSONObject(i);
			ColorTimedPoint timedPoint = ColorTimedPoint
					.colorFromJsonObject(pointAsJsonObject);
			mPointList.add(timedPoint);
		}
		mDrawingToolType = DrawingToolType.valueOfSecure(jsonObject.optString(KEY_DRAWIG_TOOL_TYPE));
	}

	@Override
	protected JSONObject asJSONObject(JSONObject jsonObj)
			throws JSONException {
		JSONArray pointListAsJSONArray = new JSONArray();
		for (ColorTimedPoint timedPoint : mPointList) {
			pointListAsJSONArray.put(timedPoint.asJSONObject());
		}
		jsonObj.put(KEY_TIMED_POINT_ARRAY, pointListAsJSONArray);
		// The tool type is saved in its toString form and read back with valueOfSecure.
		jsonObj.put(KEY_DRAWIG_TOOL_TYPE, mDrawingToolType.toString());
		return super.asJSONObject(jsonObj);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Duration, point list, tool type: createFromParcel reads them in this order; state and
		// timing fields are not written.
		dest.writeLong(mDurationMs);
		dest.writeTypedList(mPointList);
		dest.writeString(mDrawingToolType.toString());
	}

	public static Parcelable.Creator<SimplePathAction> CREATOR = new Parcelable.Creator<SimplePathAction>() {
		@Override
		public SimplePathAction[] newArray(int size) {
			return new SimplePathAction[size];
		}

		@Override
		public SimplePathAction createFromParcel(Parcel source) {
			List<ColorTimedPoint> pointList = new ArrayList<ColorTimedPoint>();
			long time = source.readLong();
			source.readTypedList(pointList,  ColorTimedPoint.CREATOR);
			
			DrawingToolType drawingToolType = DrawingToolType.valueOfSecure(source
					.readString());
			return new SimplePathAction(drawingToolType, time, pointList);
		}
	};

	@Override
	protected void beginAction(Canvas canvas) {
		super.beginAction(canvas);

		// A new tool is created on each begin, given the initial bitmap and started on this
		// canvas.
		mDrawingTool = mDrawingToolType.createDrawingTool();
		mDrawingTool.setInitialBitmap(mInitailBitmap);
		mDrawingTool.onDrawBegin(canvas);
		mCurrentPointId = 0;
		mLastAddedPoint = NOT_INITED;
		// With fewer than two points nothing is started and the index stays 0, so draw finds no
		// previous point and finishes at once.
		if (mPointList.size() >= 2) {
			ColorTimedPoint startPoint = mPointList.get(mCurrentPointId);
			mDrawingTool.setStrokeWidth(startPoint.getWidth());
			mDrawingTool.startNewSegment(startPoint.x, startPoint.y,
					startPoint.getColor());
			mDrawingTool.setStrokeWidth(startPoint.getWidth());
			// Point 0 is used here as the segment start, so replay compares timestamps starting
			// from point 1.
			mCurrentPointId++;
		}
	}

	public void startPath(float x, float y, int color, float strokeWidth) {
		mPointList.clear();
		mPathStartMs = System.currentTimeMillis();
		// Unlike addPoint, this stamps the first point with the absolute start time; replay never
		// compares point 0's timestamp because beginAction uses it as the segment start.
		mPointList.add(new ColorTimedPoint(x, y, mPathStartMs, color,
				strokeWidth));
	}

	@Override
	public boolean draw(Canvas canvas) {
		boolean dirty = true;
		switch (mState) {
		case NEW:
			// No break: the first call begins the action and then draws in the same frame.
			beginAction(canvas);
		case IN_PROGRESS:
			ColorTimedPoint currentPoint = getCurrentPoint();
			ColorTimedPoint prevPoint = getPrevPoint();
			Logger.d(this, "draw(): prevPoint = " + prevPoint
					+ ", currentPoint = " + currentPoint);
			if (currentPoint == null || prevPoint == null) {
				finishAction();
			} else {
				float x = currentPoint.x;
				float y = currentPoint.y;
				int currentColor = currentPoint.getColor();
				int prevColor = prevPoint.getColor();
				// Example: at index 2 with mLastAddedPoint already 2, the point was handed to the
				// tool on an earlier frame, so this frame only redraws while waiting for its time.
				if (mLastAddedPoint != mCurrentPointId) {
					mLastAddedPoint = mCurrentPointId;
					if (currentColor == prevColor) {
						mDrawingTool.addPoint(x, y);
					} else {
						// Only the colour and width change here; this point's coordinates are not
						// passed to the tool.
						mDrawingTool.startNewSegment(currentColor);
						mDrawingTool.setStrokeWidth(currentPoint.getWidth());
					}
				}

				mDrawingTool.draw(canvas);

				// The index advances at most one point per call. With timestamps 40 and 80 and 90
				// ms elapsed, it moves from 1 to 2 on this frame and to 3 on the next.
				if ((System.currentTimeMillis() - mStartMs) >= currentPoint.timeStampMs) {
					mCurrentPointId++;
				}

				// After the last point the tool is finished and destroyed, and the break makes
				// this call return true.
				if (mCurrentPointId >= mPointList.size()) {
					finishAction();
					mDrawingTool.onDrawFinish(canvas);
					mDrawingTool.destroy();
					Logger.d(this, "draw(): segment finished");
					break;
				}
			}
			// an unfinished segment falls through and reports false
		default:
			// Reached both for an unfinished frame and after finishing for lack of two points, so
			// those calls return false.
			dirty = false;
			break;
		case FINISHED:
			// A FINISHED action draws the tool once more, then finishes and destroys it, and the
			// call returns true.
			mDrawingTool.draw(canvas);
			mDrawingTool.onDrawFinish(canvas);
			mDrawingTool.destroy();
			break;
		}
		return dirty;
	}

	protected void drawPath(Canvas canvas, SegmentedPath segmentedPath) {
		// Delegates drawing entirely to the given path.
		segmentedPath.draw(canvas);

	}

	private ColorTimedPoint getPrevPoint() {
		return getPoint(mCurrentPointId - 1);
	}

	private ColorTimedPoint getCurrentPoint() {
		return getPoint(mCurrentPointId);
	}

	private ColorTimedPoint getPoint(int pointId) {
		ColorTimedPoint resultPoint = null;
		// Out-of-range ids, including -1 when the index is 0, yield null, which draw treats as the
		// end of the path.
		if (pointId >= 0 && pointId < mPointList.size()) {
			resultPoint = mPointList.get(pointId);
		}
		return resultPoint;
	}

}
