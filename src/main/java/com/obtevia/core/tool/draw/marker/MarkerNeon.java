/*
 * Draws a neon stroke. Each new point is joined to the previous one with a blurred glow line in
 * the segment colour, and a thin white core line is redrawn along the last few points.
 * setStrokeWidth scales the requested width by 0.4 and derives both paints' widths and blur radii
 * from the result; getStrokeWidth divides the factor back out. onDrawBegin resets the point
 * history and previous point, so each stroke starts fresh.
 */
package com.obtevia.core.tool.draw.marker;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.obtevia.core.tool.draw.BaseDrawingTool;
import com.obtevia.core.tool.draw.DrawingTool;
import com.obtevia.shared.SharedLayouts;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class MarkerNeon extends DrawingTool {

    /**
     * Id used by the (info, icon) constructor.
     */
    public static final int MARKER_NEON_ID = 1;
    private static final float STROKE_WIDTH_COEFF_INNER = 1.3f;
    private static final float STROKE_WIDTH_COEFF_OUTER = 12;

    protected Paint mNeonInnerPaint;
    private Paint mNeonOuterPaint;
    private static final float MAX_PATH_PATERN_COUNT = 20f;
    private static final int HISTORY_LENGTH = 8;
    /**
     * Holds at most 8 points. drawPattern adds a point first and polls once the size reaches 8, so
     * the queue settles at 7 and an add never overflows it.
     */
    private Queue<PointF> mPointHistory = new ArrayBlockingQueue<>(HISTORY_LENGTH);
    /**
     * A value of -1 marks "no previous point". Only mPrevX is tested and reset.
     */
    private float mPrevX = -1, mPrevY = -1;
    /**
     * Transparency divided by the pattern step using integer division, e.g. 40 / 3 = 13. It is
     * recomputed whenever either value changes.
     */
    private int mPrescaledTransparancy;
    private static final float WIDTH_SCALE_COEF = 0.4f;
    private float mStrokeWidthInner;
    private float mStrokeWidthOuter;

    public MarkerNeon() {
        super();
        setCategory(Marker.Category.NEON.getCategoryStr());
        init();
    }

    public MarkerNeon(int id, String image, String info, String icon) {
        super(id, Marker.Category.NEON.getCategoryStr(), image, info, icon);
        init();
    }

    public MarkerNeon(String info, String icon) {
        this(MARKER_NEON_ID, "", info, icon);
        // The delegated constructor has already run init, so here it runs a second time. That
        // rebuilds both paints and re-applies transparency 40 and width 4.
        init();
    }

    private void init() {
        mNeonInnerPaint = SharedLayouts.getDefaultPaint();
        // This blur of 1, and the outer blur set below, are both replaced by setStrokeWidth at the
        // end of init.
        mNeonInnerPaint.setMaskFilter(new BlurMaskFilter(1f, BlurMaskFilter.Blur.NORMAL));
        mNeonInnerPaint.setARGB(255, 255, 255, 255);

        // Create our neon pens
        mNeonOuterPaint = SharedLayouts.getDefaultPaint();
        mNeonOuterPaint.setMaskFilter(new BlurMaskFilter(25f, BlurMaskFilter.Blur.OUTER));
        setTransparancy(40);
        // Width 4 becomes an internal width of 1.6.
        setStrokeWidth(4);
    }

    // Starts a new stroke with an empty point history
    @Override
    public void onDrawBegin(Bitmap bmp, Canvas canvas) {
        super.onDrawBegin(bmp, canvas);
        mPointHistory.clear();
        mPrevX = -1;
    }

    // it's called for every new point on screen when drawing. So we need here just update the canvas with new piece
    @Override
    protected Rect drawPattern(Canvas canvas, float x, float y, Paint paint, int segmentIndex) {


        if (x == mPrevX && y == mPrevY) {
            x += 0.01f;
        }
        // The first point of a stroke draws no glow line; it only records the position.
        if (mPrevX >= 0) {
            canvas.drawLine(mPrevX, mPrevY, x, y, paint);
        }

        mPrevX = x;
        mPrevY = y;

        mPointHistory.add(new PointF(x, y));

        PointF lastPoint = null;
        // The white core is drawn over up to the last 8 points on every call, so it ends up on top
        // of the newest glow segment.
        for (PointF point : mPointHistory) {
            if (lastPoint != null) {
                canvas.drawLine(lastPoint.x, lastPoint.y, point.x, point.y, mNeonInnerPaint);
            }
            lastPoint = point;
        }

        if (mPointHistory.size() >= HISTORY_LENGTH) {
            mPointHistory.poll();
        }

        // The dirty area is a circle of twice the glow paint's width around the new point.
        return getRectCircle(x, y, paint.getStrokeWidth() * 2);
    }

    @Override
    protected float getStepLength(float pathLen, float step) {
        // At most 20 stamps per path: a path 400 long with step 10 uses a step of max(10, 20) =
        // 20.
        return Math.max(step, pathLen / MAX_PATH_PATERN_COUNT);
    }

    @Override
    protected int getAlpha(float calculatedStep) {
        // Scales the base alpha by transparency: with transparency 40, a base alpha of 255 becomes
        // 40.
        return (int) (mTransparancy * super.getAlpha(calculatedStep) / 255.0f);
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        // A requested width of 10 becomes 4. From that, the inner width is 5.2, the outer width
        // 48, the outer blur radius (2 + 4) * 20 / 4 = 30, and the inner blur 1.
        float newStrokeWidth = strokeWidth * WIDTH_SCALE_COEF;

        super.setStrokeWidth(newStrokeWidth);

        mStrokeWidthInner = newStrokeWidth * STROKE_WIDTH_COEFF_INNER;
        mStrokeWidthOuter = newStrokeWidth * STROKE_WIDTH_COEFF_OUTER;

        mNeonOuterPaint.setStrokeWidth(mStrokeWidthOuter);
        float TRANSFORM_COEFF = 20.0f;
        float maskFilterRadius = (2 + newStrokeWidth) * TRANSFORM_COEFF / 4.0f;
        mNeonOuterPaint.setMaskFilter(new BlurMaskFilter(maskFilterRadius, BlurMaskFilter.Blur.NORMAL));
        mNeonInnerPaint.setStrokeWidth(mStrokeWidthInner);
        mNeonInnerPaint.setMaskFilter(new BlurMaskFilter(newStrokeWidth / 4.0f, BlurMaskFilter.Blur.NORMAL));

        mNeonOuterPaint.setStrokeCap(Paint.Cap.ROUND);
        mNeonInnerPaint.setStrokeCap(Paint.Cap.ROUND);

        // The cast applies before the multiply, so an internal width of 4.7 gives a step of 4 * 2
        // = 8.
        setPatternStep((int) newStrokeWidth * 2);
    }

    @Override
    protected float getPatternRadius(Paint paint) {
        return paint.getStrokeWidth();
    }

    @Override
    public float getStrokeWidth() {
        // Undoes the 0.4 scaling so callers read back roughly the width they set: set 10, read
        // about 10.
        return super.getStrokeWidth() / WIDTH_SCALE_COEF;
    }

    @Override
    protected Paint getPaintForSegment(int color, float width, int segmentIndex) {
        // Each segment gets a copy of the glow paint with its own colour, sharing the widths and
        // blur from setStrokeWidth. The width argument is not used.
        final Paint newSegmentPaint = new Paint(mNeonOuterPaint);
        newSegmentPaint.setColor(color);

        return newSegmentPaint;
    }

    @Override
    public BaseDrawingTool.DrawingToolType getType() {
        return BaseDrawingTool.DrawingToolType.MARKER_NEON;
    }


    @Override
    public void setTransparancy(int transparancy) {
        super.setTransparancy(transparancy);
        calculatePrescaledTransparancy();
    }

    @Override
    public void setPatternStep(int patternStep) {
        super.setPatternStep(patternStep);
        calculatePrescaledTransparancy();
    }

    private void calculatePrescaledTransparancy() {
        mPrescaledTransparancy = mTransparancy / getPatternStep();
    }
}
