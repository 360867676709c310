/*
 * Lightning variant of the neon sparks marker. It asks for one noodle of five segments with
 * deviation 0.5, turns off skip-line-when-segment-ends on each noodle the parent creates, and
 * passes 1.5 times the requested width up to MarkerNeonSparks.
 */
package com.obtevia.core.tool.draw.marker;

import com.obtevia.core.tool.draw.BaseDrawingTool;

public class MarkerNeonLightning extends MarkerNeonSparks {

    private static final int NOODLE_SEGMENTS_COUNT = 5;
    private static final float DEFAULT_DEVIATION = 0.5f;
    private static final int NOODLE_COUNT = 1;

    @Override
    protected int getNoodleSegmentCount() {
        return NOODLE_SEGMENTS_COUNT;
    }

    @Override
    protected float getDefaultDeviation() {
        return DEFAULT_DEVIATION;
    }

    @Override
    protected int getNoodleCount() {
        return NOODLE_COUNT;
    }

    @Override
    protected Noodle createNoodle() {
        final Noodle noodle = super.createNoodle();
        // Keeps the same noodle the parent built and only changes this one flag.
        noodle.setSkipLineWhenSegmentEnds(false);
        return noodle;
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        // A requested width of 4 reaches MarkerNeonSparks as 6.
        super.setStrokeWidth(1.5f * strokeWidth);
    }

    @Override
    public BaseDrawingTool.DrawingToolType getType() {
        return BaseDrawingTool.DrawingToolType.MARKER_NEON_LIGHTNING;
    }
}
