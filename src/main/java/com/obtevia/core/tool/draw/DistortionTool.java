/*
 * Draws each sampled patch back onto the local canvas rotated 45 degrees about the pattern point.
 */
package com.obtevia.core.tool.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

public class DistortionTool extends CanvasInteractiveTool {


    @Override
    protected void preProcessCanvas(Canvas destinationCanvas, float x, float y, Paint paint, int segmentNumber) {
        // drawPattern's restoreToCount undoes this rotation after each patch.
        destinationCanvas.rotate(45, x, y);
    }

    @Override
    public DrawingToolType getType() {
        return DrawingToolType.DISTORTION_TOOL;
    }

    @Override
    protected Canvas getCanvasToDrawPattern() {
        return mLocalCanvas;
    }
}
