/*
 * Stamps a snowflake drawable along the stroke through the inherited pattern drawing, choosing the
 * drawable by size index and deriving the pattern step from the stroke width.
 */
package com.obtevia.core.tool.draw.marker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.obtevia.core.tool.draw.BaseDrawingTool;
import com.obtevia.core.tool.draw.SizedPatternDrawingTool;
import com.obtevia.util.Utils;

public class MarkerSnowFlake extends SizedPatternDrawingTool {
    private float mAngle;

    @Override
    protected Rect drawPattern(Canvas c, float x, float y, Paint inputPaint, int index) {
        return super.drawPattern(c, x, y, inputPaint, index);
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        // The step grows linearly with width and is truncated after multiplying: width 1 gives 7 *
        // 2 = 14, and width 1.5 gives 17.5, stored as 17.
        setPatternStep((int) (7 * (1 + strokeWidth)));
        super.setStrokeWidth(strokeWidth);
    }

    @Override
    protected int getResIdForSize(int size) {
        int res =0;
        // Only 0 and 2 have their own drawables; 1 and every other value use the normal one.
        switch (size) {
            case 0: {
                res = Utils.getDrawableResId("marker_snowflake_small");
                break;
            }
            case 2: {
                res = Utils.getDrawableResId("marker_snowflake_big");
                break;
            }
            default: {
                res = Utils.getDrawableResId("marker_snowflake_normal");
            }
        }
        return res;
    }

    @Override
    public BaseDrawingTool.DrawingToolType getType() {
        return BaseDrawingTool.DrawingToolType.MARKER_SHOWFLAKE;
    }
}
