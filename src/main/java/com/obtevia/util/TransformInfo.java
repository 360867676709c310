/*
 * Holds a pivot, a scale, a rotation in degrees and a left-top offset, starting at pivot (0,0),
 * scale (1,1), no rotation and offset (0,0). The getters return the held PointF objects
 * themselves, not copies.
 */
package com.obtevia.util;

import android.graphics.PointF;

public class TransformInfo {

    private PointF mPivot;

    private PointF mScale;

    private float mRotateDegree;

    private PointF mLeftTop;

    public TransformInfo() {
        mPivot = new PointF();
        mScale = new PointF(1, 1);
        mLeftTop = new PointF();
    }

    public PointF getPivot() {
        return mPivot;
    }

    /**
     * Stores the given object itself, so later changes to it, including those made through the
     * float setter, also change the caller's PointF; setLeftTop(PointF) copies the values instead.
     */
    public void setPivot(PointF pivotPoint) {
        this.mPivot = pivotPoint;
    }

    public PointF getScale() {
        return mScale;
    }

    public void setScale(PointF scale) {
        this.mScale = scale;
    }

    public void setPivot(float pivotX, float pivotY) {
        mPivot.x = pivotX;
        mPivot.y = pivotY;
    }

    public void setScale(float scaleX, float scaleY) {
        mScale.x = scaleX;
        mScale.y = scaleY;
    }

    public PointF getLeftTop() {
        return mLeftTop;
    }

    public void setLeftTop(float leftTopX, float leftTopY) {
        mLeftTop.x = leftTopX;
        mLeftTop.y = leftTopY;
    }

    public void setLeftTop(PointF leftTop) {
        setLeftTop(leftTop.x, leftTop.y);
    }

    public float getRotateDegree() {
        return mRotateDegree;
    }

    public void setRotateDegree(float rotateDegree) {
        this.mRotateDegree = rotateDegree;
    }

    /**
     * Compares exactly, so a scale of 1.0001 counts as scaled, and a null scale set through
     * setScale throws NullPointerException here.
     */
    public boolean isScaled() {
        return mScale.x != 1 || mScale.y != 1;
    }
}
