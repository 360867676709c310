/*
 * Stamps a spiral drawable along the stroke and turns each stamp 15 degrees further than the
 * previous one around its own point. The pattern step is derived from the stroke width.
 */
package com.obtevia.core.tool.draw.marker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.obtevia.core.tool.draw.BaseDrawingTool;
import com.obtevia.core.tool.draw.SizedPatternDrawingTool;
import com.obtevia.util.Utils;

public class MarkerSpiral extends SizedPatternDrawingTool {
    private float mAngle;

    @Override
    protected Rect drawPattern(Canvas c, float x, float y, Paint inputPaint, int index) {
        // Restoring to the count returned by save limits the rotation to this stamp, so later
        // drawing on the canvas is not rotated.
        int sc = c.save();
        c.rotate(mAngle, x, y);
        Rect rect = super.drawPattern(c, x, y, inputPaint, index);
        c.restoreToCount(sc);
        // The angle is never reset or wrapped, so it keeps growing across strokes; 375 degrees
        // draws the same as 15.
        mAngle += 15;
        return rect;
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        // As with the width example, width 2 gives a step of 7 * 3 = 21.
        setPatternStep((int) (7 * (1 + strokeWidth)));
        super.setStrokeWidth(strokeWidth);
    }

    @Override
    protected int getResIdForSize(int size) {
        int res =0;
        // Sizes 0 and 2 have their own drawables; every other value falls to the normal spiral.
        switch (size) {
            case 0: {
                res = Utils.getDrawableResId("marker_spiral_small");
                break;
            }
            case 2: {
                res = Utils.getDrawableResId("marker_spiral_big");
                break;
            }
            default: {
                res = Utils.getDrawableResId("marker_spiral_normal");
            }
        }
        return res;
    }

    @Override
    public BaseDrawingTool.DrawingToolType getType() {
        return BaseDrawingTool.DrawingToolType.MARKER_SPIRAL;
    }
}
