/*
 * A pencil-category tool that stamps crayon brush bitmaps chosen by size index. Each stamp's alpha
 * is scaled by the step length, so longer steps on long strokes come out proportionally more
 * opaque.
 */
package com.obtevia.core.tool.draw;

import android.content.Context;

import com.obtevia.util.Utils;

public class Brush extends SizedPatternDrawingTool {

    /**
     * Caps the number of stamps along a path near 160 by lengthening the step on long paths.
     */
    private static final float MAX_PATH_PATERN_COUNT = 160f;
    private int mPrescaledTransparancy;

    public Brush(String info, String icon) {
        super(null);
        setCategory("pencil");
        setInfo(info);
        setIcon(icon);
        init();
    }

    public Brush(Context context) {
        super(context);
        setCategory("pencil");
        init();
        // Only this constructor loads bitmap resources; the info/icon one passes a null context.
        initRes(context);
        calculatePrescaledTransparancy();
    }

    private void init() {
        setTransparancy(30);
        setPatternStep(3);
    }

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

    public DrawingToolType getType() {
        return DrawingToolType.BRUSH;
    }
    
    /**
     * Example: a path of length 800 with step 3 gives max(3, 800/160) = 5.
     */
    protected float getStepLength(float length, float step) {
        return Math.max(step, length / MAX_PATH_PATERN_COUNT);
    }
    
    protected int getAlpha(float stepLength) {
        // Example: transparency 30 and step 3 give a prescaled value of 10; stepLength 5 and a
        // parent alpha of 255 then yield 10*5*255/255 = 50.
        return (int)(mPrescaledTransparancy * stepLength * super.getAlpha(stepLength) / 255.0);
    }

    @Override
    public void setTransparancy(int transparancy) {
        super.setTransparancy(transparancy);
        calculatePrescaledTransparancy();
    }

    @Override
    public void setPatternStep(int patternStep) {
        super.setPatternStep(patternStep);
        calculatePrescaledTransparancy();
    }
    
    private void calculatePrescaledTransparancy() {
        // Integer division truncates, for example 30/3 = 10 but 30/4 = 7, and a pattern step of
        // zero throws ArithmeticException.
        mPrescaledTransparancy = mTransparancy/ getPatternStep();
    }
}
