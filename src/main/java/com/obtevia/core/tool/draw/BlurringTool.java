/*
 * Blurs the sampled patches with a normal-style blur mask of radius 25 and draws them straight
 * onto the local canvas, taking a pattern point every 8 steps.
 */
package com.obtevia.core.tool.draw;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BlurringTool extends CanvasInteractiveTool {

    public BlurringTool() {
        super();
        setPatternStep(8);
    }
    @Override
    public DrawingToolType getType() {
        return DrawingToolType.BLURRING_TOOL;
    }

    protected Canvas getCanvasToDrawPattern() {
        return mLocalCanvas;
    }

    protected Paint getPaintForSegment(int intermediateColor, float strokeWidth, int segmentNumber) {
        Paint paint = super.getPaintForSegment(intermediateColor, strokeWidth, segmentNumber);
        // The blur radius is fixed at 25 regardless of stroke width, and a new filter is made for
        // each segment.
        paint.setMaskFilter(new BlurMaskFilter(25, BlurMaskFilter.Blur.NORMAL));
        return paint;
    }
}
