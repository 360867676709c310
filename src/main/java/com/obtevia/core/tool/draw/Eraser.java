/*
 * Reuses Pencil's circle stamps and paint setup, then overwrites each segment's color with opaque
 * white.
 */
package com.obtevia.core.tool.draw;

import android.graphics.Paint;

/**
 * Pencil that always paints white.
 */
public class Eraser extends Pencil {

    @Override
    protected Paint getPaintForSegment(int color, float strokeWidth, int segmentIndex) {
        Paint newSegmentPaint = super.getPaintForSegment(color, strokeWidth, segmentIndex);
        newSegmentPaint.setColor(0xFFFFFFFF);
        return newSegmentPaint;
    }
}
