/*
 * Draws a neon marker stroke with several jittering spark lines, the noodles, that trail the touch
 * path at random offsets. Each drawPattern call feeds the touch point to every noodle and draws
 * that noodle's newest segment in near-opaque white at the inherited inner neon width; some
 * segments are also drawn with the caller's paint. A noodle keeps one offset from the touch point
 * for a run of segments, then jumps to a new random offset. onDrawFinish clears the noodles'
 * segment counters, so the first point of the next stroke only records a position.
 */
package com.obtevia.core.tool.draw.marker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.obtevia.core.tool.draw.BaseDrawingTool;
import com.obtevia.shared.SharedLayouts;
import com.obtevia.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MarkerNeonSparks extends MarkerNeon {
    private static final int NOODLE_COUNT = 4;
    private List<Noodle> mNoodleList = new ArrayList<Noodle>();

    private static final float DEFAULT_DEVIATION = 0.7f;

    private static final int NOODLE_SEGMENTS_COUNT = 5;
    private Random mRandom = new Random();
    private Paint mLocalPaint;
    /**
     * Counts drawn noodle segments across all noodles; onDrawFinish does not reset it, so glow
     * placement carries over from the previous stroke.
     */
    private int mCount;

    public MarkerNeonSparks() {
        for (int i = 0; i < getNoodleCount(); i++) {
            mNoodleList.add(createNoodle());
        }
        mLocalPaint = SharedLayouts.getDefaultPaint();
        mLocalPaint.setColor(Color.argb(250, 255, 255, 255));
    }

    protected Noodle createNoodle() {
        return new Noodle();
    }

    @Override
    public void onDrawFinish(Canvas c) {
        super.onDrawFinish(c);
        for (Noodle noodle : mNoodleList) {
            noodle.reset();
        }
    }

    protected float getDefaultDeviation() {
        return DEFAULT_DEVIATION;
    }

    protected int getNoodleSegmentCount() {
        return NOODLE_SEGMENTS_COUNT;
    }

    protected int getNoodleCount() {
        return NOODLE_COUNT;
    }

    @Override
    protected Rect drawPattern(Canvas c, float x, float y, Paint inputPaint, int index) {
        // The jump range grows with the paint width: width 10 gives (int)(0.7 * 10) + 1 = 8. The
        // +1 keeps delta at least 1, which nextInt(delta * 2) needs for a positive bound.
        int delta = (int) (getDefaultDeviation() * inputPaint.getStrokeWidth()) + 1;
        for (Noodle noodle : mNoodleList) {
            // A noodle with no segment yet has no previous point to join, so this call only
            // records the point.
            if (noodle.isEmpty()) {
                noodle.addPoint(new Point((int) x, (int) y), delta);
            } else {
                noodle.addPoint(new Point((int) x, (int) y), delta);
                int x1 = noodle.getPrevPoint().x;
                int y1 = noodle.getPrevPoint().y;
                int x2 = noodle.getCurPoint().x;
                int y2 = noodle.getCurPoint().y;
                // the outer glow is drawn only for every (noodle count + 1)-th segment
                if (mCount % (getNoodleCount() + 1) == 0) {
                    c.drawLine(x1, y1, x2, y2, inputPaint);
                }
                mLocalPaint.setStrokeWidth(mNeonInnerPaint.getStrokeWidth());
                c.drawLine(x1, y1, x2, y2, mLocalPaint);
                // With four noodles fed together, counts 0, 5, 10 and 15 fall on noodles 0, 1, 2
                // and 3 in successive calls, and the fifth call gets no glow.
                mCount++;
            }
        }
        return getRectCircle(x, y, 10f);
    }

    protected class Noodle {
        private int mSegmentNumber;
        private Point mPrevPoint = new Point();
        private Point mCurPoint = new Point();
        private int mDx;
        private int mDy;
        private boolean mSkipLineWhenSegmentEnds = true;

        public void addPoint(Point point, int delta) {
            mPrevPoint = new Point(mCurPoint);
            // After NOODLE_SEGMENTS_COUNT points on one offset, a random point near the touch
            // point sets the offset that the following points keep.
            if (mSegmentNumber >= NOODLE_SEGMENTS_COUNT) {
                mSegmentNumber = 0;
                Point nextPoint = getRandomPoint(point.x, point.y, delta);
                mDx = nextPoint.x - point.x;
                mDy = nextPoint.y - point.y;
                mCurPoint = nextPoint;
                // Making previous equal current gives the next drawn segment zero length, which
                // leaves a gap where the noodle jumps.
                if (mSkipLineWhenSegmentEnds) {
                    mPrevPoint = new Point(mCurPoint);
                }
            } else {
                // mPrevPoint does not move with this change because it was copied above.
                mCurPoint.x = point.x + mDx;
                mCurPoint.y = point.y + mDy;
            }
            mSegmentNumber++;
            Logger.d(MarkerNeonSparks.class, String.format("prev/cur point = %s/%s", mPrevPoint, mCurPoint));
        }

        public void reset() {
            mSegmentNumber = 0;
        }

        public Point getPrevPoint() {
            return mPrevPoint;
        }

        public Point getCurPoint() {
            return mCurPoint;
        }

        public boolean isEmpty() {
            return mSegmentNumber < 1;
        }

        public boolean isSkipLineWhenSegmentEnds() {
            return mSkipLineWhenSegmentEnds;
        }

        public void setSkipLineWhenSegmentEnds(boolean skip) {
            mSkipLineWhenSegmentEnds = skip;
        }
    }

    /**
     * Each coordinate lands in x - delta to x + delta - 1; with delta 8 that is 8 pixels back to 7
     * forward.
     */
    public Point getRandomPoint(float x, float y, int delta) {
        int x1 = (int) (mRandom.nextInt(delta * 2) + x - delta);
        int y1 = (int) (mRandom.nextInt(delta * 2) + y - delta);
        return new Point(x1, y1);
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        // The parent receives half the requested width, so 20 becomes 10.
        super.setStrokeWidth(strokeWidth / 2);
    }

    @Override
    public BaseDrawingTool.DrawingToolType getType() {
        return BaseDrawingTool.DrawingToolType.MARKER_NEON_SPARKS;
    }
}
