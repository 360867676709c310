/*
 * Draws an embossed pattern straight onto the local canvas at a pattern step of 20. Each pattern
 * point stamps five sampled patches at random offsets, and the method returns a rectangle covering
 * them.
 */
package com.obtevia.core.tool.draw;

import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Random;

public class BrickTool extends CanvasInteractiveTool {


    private Random mRandom = new Random();
    /**
     * Nothing in this class clears this rectangle, so each rectangle drawPattern returns also
     * covers every earlier stamp.
     */
    Rect mDrawrect = new Rect();

    public BrickTool() {
        super();
        setPatternStep(20);
    }

    @Override
    protected Rect drawPattern(Canvas destinationCanvas, float x, float y, Paint paint, int segmentNumber) {
        for (int i = 0; i < 5; i++) {
            // nextInt(40) - 20 gives offsets from -20 to 19 on each axis.
            int rx = mRandom.nextInt(40) - 20;
            int ry = mRandom.nextInt(40) - 20;
            mDrawrect.union(super.drawPattern(destinationCanvas, x + rx, y + ry, paint, segmentNumber));
        }
        return mDrawrect;
    }

    @Override
    public DrawingToolType getType() {
        return DrawingToolType.BRICK_TOOL;
    }

    @Override
    protected Canvas getCanvasToDrawPattern() {
        return mLocalCanvas;
    }

    protected Paint getPaintForSegment(int intermediateColor, float strokeWidth, int segmentNumber) {
        Paint paint = super.getPaintForSegment(intermediateColor, strokeWidth, segmentNumber);
        // The emboss light comes from direction (1,1,1), with ambient 0.2, specular 13 and blur
        // radius 30.
        paint.setMaskFilter(new EmbossMaskFilter(new float[]{1, 1, 1}, 0.2f, 13, 30f));
        paint.setColor(intermediateColor);
        return paint;
    }
}
