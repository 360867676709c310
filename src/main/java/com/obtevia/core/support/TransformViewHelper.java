/*
 * Brackets a view's drawing with a canvas save and restore. When enabled, it rotates and scales
 * the canvas about a pivot held in a TransformInfo, which the accessors read and write directly.
 * beforeOnDraw and afterOnDraw must be called as a pair, since the restore uses the save count
 * recorded by the last beforeOnDraw.
 */
package com.obtevia.core.support;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.obtevia.util.TransformInfo;

public class TransformViewHelper {
	private TransformInfo mTransformInfo = new TransformInfo();
	private int mSave;
	private boolean mApplyTransform = true;
	
	public void beforeOnDraw(Canvas canvas) {
		mSave = canvas.save();
		if (mApplyTransform && mTransformInfo != null) {
			applyTransform(canvas);
		}
	}

	public void afterOnDraw(Canvas canvas) {
		canvas.restoreToCount(mSave);
	}

	/**
	 * Canvas calls pre-concatenate, so points are scaled about the pivot first and then rotated.
	 * For example, scale (2,1) with 90 degrees stretches content horizontally and then turns it,
	 * making it tall.
	 */
	private void applyTransform(Canvas canvas) {
		float sx = mTransformInfo.getScale().x;
		float sy = mTransformInfo.getScale().y;
		float px = mTransformInfo.getPivot().x;
		float py = mTransformInfo.getPivot().y;
		float d = mTransformInfo.getRotateDegree();
		
		canvas.rotate(d, px, py);
		canvas.scale(sx, sy, px, py);
	}

	/**
	 * Turning this off still saves and restores the canvas, but skips rotation and scaling.
	 */
	public void applyTransform(boolean apply) {
		mApplyTransform = apply;
	}

	public PointF getPivot() {
		return mTransformInfo.getPivot();
	}

	public void setPivot(PointF pivot) {
		mTransformInfo.setPivot(pivot);
	}

	public PointF getScale() {
		return mTransformInfo.getScale();
	}

	public void setScale(PointF scale) {
		mTransformInfo.setScale(scale);
	}

	public void setPivot(float x, float y) {
		mTransformInfo.setPivot(x, y);
	}

	public void setScale(float x, float y) {
		mTransformInfo.setScale(x, y);
	}

	public PointF getLeftTop() {
		return mTransformInfo.getLeftTop();
	}

	public void setLeftTop(float x, float y) {
		mTransformInfo.setLeftTop(x, y);
	}

	public void setLeftTop(PointF leftTop) {
		mTransformInfo.setLeftTop(leftTop);;
	}
	
	public float getRotateDegree() {
	    return mTransformInfo.getRotateDegree();
	}
	   
    public void setRotateDegree(float rotateDegree) {
        mTransformInfo.setRotateDegree(rotateDegree);
    }
	public boolean isScaled() {
		return mTransformInfo.isScaled();
	}
}
