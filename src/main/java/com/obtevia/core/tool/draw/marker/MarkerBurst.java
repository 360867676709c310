/*
 * Stamps a burst image along the stroke and rotates each stamp 15 degrees further than the one
 * before, around the stamp's own point. Stroke width sets the spacing between stamps.
 * getResIdForSize turns a size id into one of three burst images.
 */
package com.obtevia.core.tool.draw.marker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.obtevia.core.tool.draw.BaseDrawingTool;
import com.obtevia.core.tool.draw.SizedPatternDrawingTool;
import com.obtevia.util.Utils;

public class MarkerBurst extends SizedPatternDrawingTool {

    /**
     * Rotation in degrees for the next stamp. It grows by 15 per stamp and is not reset between
     * strokes, so only its value modulo 360 affects the result.
     */
    private float mAngle;

    @Override
    protected Rect drawPattern(Canvas canvas, float x, float y, Paint alphaPaint, int segmentIndex) {
        // Saving before the rotate and restoring to that count afterwards keeps the rotation on
        // this one stamp, not on later drawing to the same canvas.
        int checkPoint = canvas.save();
        canvas.rotate(mAngle, x, y);
        Rect dirtyRect = super.drawPattern(canvas, x, y, alphaPaint, segmentIndex);
        canvas.restoreToCount(checkPoint);

        mAngle += 15;
        return dirtyRect;
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        // Spacing grows linearly with width: width 1 gives 7 * 2 = 14, and width 3 gives 7 * 4 =
        // 28.
        setPatternStep((int) (7 * (1 + strokeWidth)));
        super.setStrokeWidth(strokeWidth);
    }

    @Override
    protected int getResIdForSize(int sizeId) {
        int resId;
        // Size id 0 maps to the small image and 2 to the big one. Any other id, 1 or out of range,
        // maps to the normal image.
        switch (sizeId) {
            case 0:
                resId = Utils.getDrawableResId("marker_burst_small");
                break;
            case 2:
                resId = Utils.getDrawableResId("marker_burst_big");
                break;
            default:
                resId = Utils.getDrawableResId("marker_burst_normal");
                break;
        }
        return resId;
    }

    @Override
    public BaseDrawingTool.DrawingToolType getType() {
        return BaseDrawingTool.DrawingToolType.MARKER_BURST;
    }
}
