/*
 * Stamps a circle image along the stroke at a spacing of 50 and transparency 240, picking one of
 * three image sizes from the size id.
 */
package com.obtevia.core.tool.draw.marker;

import android.content.Context;

import com.obtevia.core.tool.draw.BaseDrawingTool;
import com.obtevia.core.tool.draw.SizedPatternDrawingTool;
import com.obtevia.util.Utils;

public class MarkerCircle extends SizedPatternDrawingTool {

    public MarkerCircle(Context context) {
        super(context);
        setPatternStep(50);
        setTransparancy(240);
    }

    @Override
    protected int getResIdForSize(int sizeId) {

        int resId;
        // Size id 0 gives the plain circle image and 1 the _70 image. Every other id, negatives
        // included, gives the _150 image.
        if (sizeId == 0) {
            resId = Utils.getDrawableResId("circle_brush");
        } else if (sizeId == 1) {
            resId = Utils.getDrawableResId("circle_brush_70");
        } else {
            resId = Utils.getDrawableResId("circle_brush_150");
        }

        return resId;
    }

    @Override
    public BaseDrawingTool.DrawingToolType getType() {
        return BaseDrawingTool.DrawingToolType.MARKER_CIRCLE;
    }
}
