/*
 * A crayon-category tool that stamps crayon brush bitmaps chosen by size index. It starts with
 * pattern step 40 and transparency 240, and it ties stamp spacing to brush size.
 */
package com.obtevia.core.tool.draw;

import android.content.Context;

import com.obtevia.util.Utils;

public class Crayon extends SizedPatternDrawingTool {

    public Crayon(String info, String icon) {
        super(null);
        setCategory("crayon");
        setInfo(info);
        setIcon(icon);
        init();
    }

    public Crayon(Context context) {
        super(context);
        setCategory("crayon");
        init();
    }

    private void init() {
        setPatternStep(40);
        setTransparancy(240);
    }

    /**
     * Size 0 maps to small, 2 to big, and any other index to medium.
     */
    @Override
    protected int getResIdForSize(int size) {
        int resId;
        switch (size) {
            case 0:
                resId = Utils.getDrawableResId("crayon_brush_small");
                break;
            case 2:
                resId = Utils.getDrawableResId("crayon_brush_big");
                break;
            default:
                resId = Utils.getDrawableResId("crayon_brush_medium");
                break;
        }
        return resId;
    }

    @Override
    public DrawingToolType getType() {
        return DrawingToolType.CRAYON;
    }

    @Override
    protected void onSizeIndexChanged(int newSizeIndex) {
        super.onSizeIndexChanged(newSizeIndex);
        // Overrides the initial step of 40. Size indices 0, 1 and 2 give steps 10, 20 and 30.
        setPatternStep((newSizeIndex + 1) * 10);
    }
}
