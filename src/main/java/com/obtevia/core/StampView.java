/*
 * A FrameLayout whose children are drawn through a TransformViewHelper. dispatchDraw wraps the
 * normal child drawing between the helper's before and after calls. The pivot is kept at the
 * view's centre whenever its size changes. The scale and rotation setters invalidate the view so
 * the next draw uses the new values. setLeftTop records the position in the helper and also moves
 * the view itself.
 */
package com.obtevia.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obtevia.core.support.TransformViewHelper;
import com.obtevia.util.Utils;

/**
 * The floating stamp. Its left-top is its position in the parent; scale and rotation turn it
 * around its centre when it is drawn.
 */
public class StampView extends FrameLayout {

	private TransformViewHelper mTransformHelper = new TransformViewHelper();

	public StampView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The pivot is recomputed on every size change; for example, 120x80 gives a pivot of (60,
		// 40).
		mTransformHelper.setPivot(w / 2f, h / 2f);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The before and after calls wrap only the children's drawing, not the background drawn
		// before dispatchDraw.
		mTransformHelper.beforeOnDraw(canvas);
		super.dispatchDraw(canvas);
		mTransformHelper.afterOnDraw(canvas);
	}

	public PointF getScale() {
		return mTransformHelper.getScale();
	}

	public void setScale(float scaleX, float scaleY) {
		mTransformHelper.setScale(scaleX, scaleY);
		invalidate();
	}

	public float getRotateDegree() {
		return mTransformHelper.getRotateDegree();
	}

	public void setRotateDegree(float degree) {
		mTransformHelper.setRotateDegree(degree);
		invalidate();
	}

	public PointF getLeftTop() {
		return mTransformHelper.getLeftTop();
	}

	public void setLeftTop(float x, float y) {
		mTransformHelper.setLeftTop(x, y);
		Utils.setXY(this, x, y);
	}

	public void setLeftTop(PointF leftTop) {
		setLeftTop(leftTop.x, leftTop.y);
	}
}
