/*
 * Draws strokes as filled circles instead of a pattern bitmap, stamped with a base step of 2, and
 * reports the PENCIL type. A single dot is drawn just once rather than overdrawn.
 */
package com.obtevia.core.tool.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class Pencil extends CanvasInteractiveTool {

    private float mPrevX = -1, mPrevY = -1;

    /**
     * Default constructor.
     */
    public Pencil() {
        init();
    }

    public Pencil(String info, String imageResource) {
        init();
        setInfo(info);
        setIcon(imageResource);
    }

    private void init() {
        setCategory("pencil");
        setPatternStep(2);
    }

    @Override
    public void onDrawBegin(Bitmap bitmapToDraw, Canvas canvasToDraw) {
        super.onDrawBegin(bitmapToDraw, canvasToDraw);
        mPrevX = -1;
    }

    @Override
    protected Rect drawPattern(Canvas canvas, float x, float y, Paint paint, int segmentNumber) {
        float radius = getPatternRadius(paint);
        canvas.drawCircle(x, y, radius, paint);
        return getRectCircle(x, y, radius);
    }

    @Override
    public DrawingToolType getType() {
        return DrawingToolType.PENCIL;
    }

    @Override
    protected float getPatternRadius(Paint paint) {
        // This is half the stroke width requested in getPaintForSegment, so a width of 10 draws
        // dots of radius 5 and diameter 10.
        return paint.getStrokeWidth();
    }

    @Override
    protected Paint getPaintForSegment(int color, float strokeWidth, int segmentIndex) {
        int alpha = Color.alpha(color);
        // The stamps are drawn with the color forced opaque, while the color's alpha is moved to
        // mBitmapLayerPaint instead.
        Paint paint = createDefaultPaint(0xff000000 | color, strokeWidth / 2, segmentIndex);
        mBitmapLayerPaint.setAlpha(alpha);
        return paint;
    }

    @Override
    protected int getSingleDotOwerdrawCount(Paint paint) {
        return 1;
    }
}
