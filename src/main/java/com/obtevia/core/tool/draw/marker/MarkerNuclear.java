/*
 * Stamps a nuclear brush drawable along the stroke, with pattern step 50 and transparency 240 set
 * when it is built.
 */
package com.obtevia.core.tool.draw.marker;

import android.content.Context;

import com.obtevia.core.tool.draw.BaseDrawingTool;
import com.obtevia.core.tool.draw.SizedPatternDrawingTool;
import com.obtevia.util.Utils;

public class MarkerNuclear extends SizedPatternDrawingTool {
    public MarkerNuclear(Context context) {
        super(context);
        setPatternStep(50);
        setTransparancy(240);
    }

    @Override
    protected int getResIdForSize(int size) {
        // Size 0 picks the plain drawable, 1 the _70 one, and any other value, negative included,
        // the _150 one.
        return size == 0 ? Utils.getDrawableResId("nuclear_brush") : size == 1 ? Utils.getDrawableResId("nuclear_brush_70") : Utils.getDrawableResId("nuclear_brush_150");
    }

    @Override
    public BaseDrawingTool.DrawingToolType getType() {
        return BaseDrawingTool.DrawingToolType.MARKER_NUCLEAR;
    }
}
