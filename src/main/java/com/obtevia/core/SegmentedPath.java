package com.obtevia.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * A stroke made of segments, each with its own paint, so the colour can change along the stroke.
 * The raw point data holds the start point and the end of every curve, in order.
 */
public class SegmentedPath {

	public static class PathSegment {
		private Path mPath = new Path();
		private Paint mPaint;

		private PathSegment(Paint paint) {
			mPaint = paint;
		}

		public Path getPath() {
			return mPath;
		}

		public Paint getPaint() {
			return mPaint;
		}
	}

	private List<PathSegment> mSegments = new ArrayList<PathSegment>();
	private List<PointF> mRawPointData = new ArrayList<PointF>();
	private PointF mLastPoint = new PointF();
	/** The paint of the newest segment; before the first one, a default paint. */
	private Paint mPaint = new Paint();

	/**
	 * Starts a segment at the given point.
	 */
	public void newColoredSegment(float x, float y, Paint paint) {
		mLastPoint.set(x, y);
		mRawPointData.add(new PointF(x, y));
		newColoredSegment(paint);
	}

	/**
	 * Starts a segment where the previous one ended.
	 */
	public void newColoredSegment(Paint paint) {
		PathSegment segment = new PathSegment(paint);
		segment.mPath.moveTo(mLastPoint.x, mLastPoint.y);
		mSegments.add(segment);
		mPaint = paint;
	}

	public void quadTo(float x1, float y1, float x2, float y2) {
		if (mSegments.isEmpty()) {
			newColoredSegment(x1, y1, mPaint);
		}
		mSegments.get(mSegments.size() - 1).mPath.quadTo(x1, y1, x2, y2);
		mLastPoint.set(x2, y2);
		mRawPointData.add(new PointF(x2, y2));
	}

	public int getSize() {
		return mSegments.size();
	}

	public PathSegment getSegment(int index) {
		return mSegments.get(index);
	}

	public Paint getPaint() {
		return mPaint;
	}

	public List<PointF> getRawPointData() {
		return mRawPointData;
	}

	/**
	 * Drops every segment and point; the current paint stays.
	 */
	public void reset() {
		mSegments.clear();
		mRawPointData.clear();
	}

	public void draw(Canvas canvas) {
		for (PathSegment segment : mSegments) {
			canvas.drawPath(segment.mPath, segment.mPaint);
		}
	}
}
