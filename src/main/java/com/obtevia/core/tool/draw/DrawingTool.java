/*
 * Stamps a pattern at even spacing along a segmented path into a local bitmap while points arrive.
 * onDrawBegin sets that bitmap up once, either the caller's own or an empty one from
 * CacheResourceHolder, and resets progress. Each addPoint then stamps only the new path length,
 * and startNewSegment restarts measurement. onDrawFinish draws the one-point case and renders and
 * clears a pooled bitmap, and destroy returns that bitmap. Subclasses change the look through
 * drawPattern, getStepLength, getAlpha and getPatternRadius.
 */
package com.obtevia.core.tool.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;

import com.obtevia.DoodleApplication;
import com.obtevia.core.SegmentedPath;
import com.obtevia.core.tool.draw.support.CacheResourceHolder;

import java.util.List;

public abstract class DrawingTool extends BaseDrawingTool {

    private float[] mPosXY = new float[2];
    private Bitmap mPattern;
    private int mStep = 4;
    protected Bitmap mLocalBitmap;
    protected Canvas mLocalCanvas;
    /**
     * Distance along the last segment where its next stamp is due, so spacing stays even across
     * addPoint calls.
     */
    private float mLastPathLen;
    /**
     * First segment that updateLocalBitmap walks next; it is -1 at stroke start and bumped by each
     * startNewSegment.
     */
    private int mLastPathSegmentIndex;
    protected int mTransparancy = 255;
    private Rect mRectToDraw = new Rect();
    private Rect mLocalDrawingRect = new Rect();
    private int mPatternCenterH;
    private int mPatternCenterV;
    private Rect mBitmapRect;
    /**
     * True when the caller supplied the bitmap: stamps land in it directly, and it is neither
     * cleared on finish nor returned to the pool.
     */
    private boolean mIsLocalBitmapExternal;
    private CacheResourceHolder mCacheHolder;
    private float mScale = 1f;

    public DrawingTool() {
        init();
    }

    public DrawingTool(int id, String cat, String image,
                       String info, String icon) {
        super(id, cat, image, info, icon);
        init();
    }

    private void init() {
        mCacheHolder = CacheResourceHolder.single(DoodleApplication.single());
    }

    @Override
    protected Paint getPaintForSegment(int color, float strokeWidth, int segmentIndex) {
        Paint newSegmentPaint = super.getPaintForSegment(color, strokeWidth, segmentIndex);
        PorterDuffColorFilter colorFilter =
                new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        newSegmentPaint.setColorFilter(colorFilter);
        return newSegmentPaint;
    }

    public void setPattern(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        mPattern = bitmap;
        // Integer halves, used to center each stamp on its point: a 25×15 pattern gives 12 and 7.
        mPatternCenterH = mPattern.getWidth() / 2;
        mPatternCenterV = mPattern.getHeight() / 2;
    }


    public void setPatternStep(int step) {
        mStep = Math.max(1, step);
    }

    /**
     * Hook for the spacing along a segment; this one ignores the remaining length and returns step
     * unchanged. Overrides must return a positive value, or updateLocalBitmap never leaves its
     * loop.
     */
    protected float getStepLength(float pathLen, float step) {
        return step;
    }

    @Override
    public void onDrawBegin(Bitmap bitmapToDraw, Canvas canvasToDraw) {
        super.onDrawBegin(bitmapToDraw, canvasToDraw);
        initBitmapIfNeeded(bitmapToDraw, canvasToDraw);
        mLastPathLen = 0;
        mLastPathSegmentIndex = -1;
        resetRect(mRectToDraw);
        resetRect(mLocalDrawingRect);
    }

    private void resetRect(Rect rect) {
        rect.bottom = 0;
        rect.top = 0;
        rect.left = 0;
        rect.right = 0;
    }

    @Override
    public void onDrawFinish(Canvas canvas) {
        List<PointF> rawPointData = getPath().getRawPointData();
        // One point gives a zero-length path, so updateLocalBitmap stamped nothing, and a dot is
        // drawn straight onto canvas instead.
        if (isEnabled() && rawPointData.size() == 1) {
            PointF pointF = rawPointData.get(0);
            onDrawSingleDot(canvas, pointF.x, pointF.y);
        }
        if (!mIsLocalBitmapExternal) {
            // A pooled bitmap is rendered to canvas, then cleared to transparent so the next
            // stroke starts empty.
            draw(canvas);
            mLocalCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }
        super.onDrawFinish(canvas);
    }

    protected void onDrawSingleDot(Canvas canvas, float x, float y) {
        Paint paint = createFullAlphaPaint(getPaint());
        int alpha = getAlpha(getStepLength(0, getPatternStep()));
        paint.setAlpha(alpha);
        // The dot is stamped this many times at the same point: a 20×20 pattern with step 4 gives
        // 20 / 4 + 1 = 6 passes.
        int overdrawCount = getSingleDotOwerdrawCount(paint);
        int saveCount = canvas.save();
        canvas.scale(mScale, mScale, x, y);
        for (int i = 0; i < overdrawCount; i++) {
            drawPattern(canvas, x, y, paint, 0);
        }
        canvas.restoreToCount(saveCount);
    }

    protected int getPatternStep() {
        // Truncated to int but at least 1: a step of 4 at scale 1.5 gives 6, at scale 0.2 gives 1.
        return Math.max(1, (int) (mStep * getScale()));
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    /**
     * @return number of times to draw one pattern when drawing a single dot;
     */
    protected int getSingleDotOwerdrawCount(Paint paint) {
        // The radius is cast before the integer division, and the +1 keeps at least one pass.
        return (int) getPatternRadius(paint) / getPatternStep() + 1;
    }

    protected float getPatternRadius(Paint paint) {
        // Doubled integer halves, so this is the larger side rounded down to even: 24 for a 25×15
        // pattern.
        return Math.max(mPatternCenterH * 2, mPatternCenterV * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mLocalBitmap != null) {
            canvas.drawBitmap(mLocalBitmap, 0, 0, null);
        }
    }

    @Override
    public void addPoint(float x, float y) {
        super.addPoint(x, y);
        updateLocalBitmap();
    }

    public void setTransparancy(int transparancy) {
        mTransparancy = transparancy;
    }

    /**
     * Revisits segments from mLastPathSegmentIndex; only the last one resumes at mLastPathLen, and
     * earlier ones start at 0. With step 4, a last segment of length 10 gets stamps at 0, 4 and 8
     * and stores 12; once it grows to 15, the next call stamps at 12 and stores 16.
     */
    private void updateLocalBitmap() {
        if (mLocalCanvas == null) {
            return;
        }
        final int len = mSegmentedPath.getSize();
        for (int i = mLastPathSegmentIndex; i < len; i++) {
            boolean isLastSegment = i == len - 1;
            SegmentedPath.PathSegment segment = mSegmentedPath.getSegment(i);
            PathMeasure pathMeasure = new PathMeasure(segment.getPath(), false);
            // Full-alpha copy of the segment paint; the alpha is set from getAlpha for each stamp.
            Paint paint = createFullAlphaPaint(segment.getPaint());
            float pathLen = pathMeasure.getLength();
            float offset = isLastSegment ? mLastPathLen : 0;
            float fullStep = pathLen - offset;
            float calculatedStep = getStepLength(fullStep, getPatternStep());
            float pos = offset;
            while (pos < pathLen) {
                pathMeasure.getPosTan(pos, mPosXY, null);
                int alpha = getAlpha(calculatedStep);
                paint.setAlpha(alpha);
                Canvas canvasToDraw = getCanvasToDrawPattern();
                float x = mPosXY[0];
                float y = mPosXY[1];
                int saveCount = canvasToDraw.save();
                canvasToDraw.scale(mScale, mScale, x, y);
                Rect rect = drawPattern(canvasToDraw, x, y, paint, i);
                canvasToDraw.restoreToCount(saveCount);
                if (rect != null) {
                    mRectToDraw.union(rect);
                    // drawPattern returns null when nothing was drawn; otherwise the bounds are
                    // merged and kept inside the bitmap.
                    mRectToDraw.setIntersect(mRectToDraw, mBitmapRect);
                }
                pos += calculatedStep;
            }
            if (isLastSegment) {
                mLastPathLen = pos;
            }
        }
        // Earlier segments are complete, so the next call revisits only the last, still growing
        // one.
        mLastPathSegmentIndex = len - 1;
    }

    protected Canvas getCanvasToDrawPattern() {
        return mLocalCanvas;
    }

    private Paint createFullAlphaPaint(Paint paintOther) {
        Paint paint = new Paint(paintOther);
        int paintColor = paint.getColor();
        paint.setColor(Color.rgb(Color.red(paintColor),
                Color.green(paintColor), Color.blue(paintColor)));
        return paint;
    }

    protected int getAlpha(float calculatedStep) {
        return Color.alpha(getPaint().getColor());
    }

    /**
     * @param canvas
     * @param x
     * @param y
     * @param paint     Paint to draw the pattern with
     * @param segmentNumber index of the path segment being drawn
     * @return bounds of the drawn pattern, or null if nothing was drawn
     */
    protected Rect drawPattern(Canvas canvas, float x, float y, Paint paint, int segmentNumber) {
        if (mPattern == null) {
            return null;
        } else {
            float left = x - mPatternCenterH;
            float top = y - mPatternCenterV;
            canvas.drawBitmap(mPattern, left, top, paint);
            // Bounds are truncated to int: a 25×15 pattern at (100, 50) gives (88, 43, 113, 58).
            return new Rect((int) left, (int) top, (int) (left + mPattern.getWidth()),
                    (int) (top + mPattern.getHeight()));
        }
    }

    /**
     * Fills and returns the shared mLocalDrawingRect, so each call overwrites the previous result.
     * The square encloses the circle; x 10.7 with radius 3 gives left 7 and right 13.
     */
    protected Rect getRectCircle(float x, float y, float radius) {
        mLocalDrawingRect.left = (int) (x - radius);
        mLocalDrawingRect.top = (int) (y - radius);
        mLocalDrawingRect.right = (int) (x + radius);
        mLocalDrawingRect.bottom = (int) (y + radius);
        return mLocalDrawingRect;
    }

    @Override
    public void startNewSegment(int color) {
        super.startNewSegment(color);
        mLastPathLen = 0;
        mLastPathSegmentIndex++;
    }

    @Override
    public void startNewSegment(float x, float y, int color) {
        super.startNewSegment(x, y, color);
        mLastPathLen = 0;
        mLastPathSegmentIndex++;
    }

    private void initBitmapIfNeeded(Bitmap bitmapToDraw, Canvas canvas) {
        // Runs only while no local bitmap exists, so later calls keep it even if the canvas size
        // changes, until destroy clears it. mBitmapRect takes the canvas size, not the bitmap's.
        if (mLocalBitmap == null) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            if (bitmapToDraw != null) {
                mLocalBitmap = bitmapToDraw;
                mIsLocalBitmapExternal = true;
            } else {
                mLocalBitmap = mCacheHolder.getEmptyBitmap(width, height);
                mIsLocalBitmapExternal = false;
            }
            mLocalCanvas = new Canvas(mLocalBitmap);
            mBitmapRect = new Rect(0, 0, width, height);
        }
    }

    @Override
    public void destroy() {
        if (mLocalBitmap != null) {
            // Only a pooled bitmap goes back to the cache holder; a caller's bitmap is just
            // dropped.
            if (!mIsLocalBitmapExternal) {
                mCacheHolder.returnEmptyBitmap(mLocalBitmap);
            }
            mLocalBitmap = null;
        }
        super.destroy();
    }

    public void setInitialBitmap(Bitmap initialBitmap) {
        // Uses the given bitmap as the external drawing surface, sized from it, if none is set
        // yet.
        initBitmapIfNeeded(initialBitmap, new Canvas(initialBitmap));
    }
}
