/*
 * Crayon variant of the glitter marker. It turns the glitter texture into a white mask whose
 * opacity comes from how dark each pixel is, and it draws each stamp as one circle, without the
 * white backdrop and repeated passes of the glitter tool.
 */
package com.obtevia.core.tool.draw.marker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.obtevia.core.tool.draw.BaseDrawingTool;

public class MarkerCrayon extends MarkerGlitter {
    public MarkerCrayon() {
        setTransparancy(230);
    }

    @Override
    protected void adjustPattern(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            int r = Color.red(pixel);
            int g = Color.green(pixel);
            int b = Color.blue(pixel);
            // conversion to grayscale
            int c = (int) ((r + g + b) / 3.0f);
            // Darker source pixels become more opaque: gray 0 gives alpha 155, gray 100 gives
            // alpha 55, and any gray of 155 or more becomes fully transparent. Source alpha is
            // discarded.
            int a = 255 - Math.min(255, c + 100);

            pixels[i] = Color.argb(a, 255, 255, 255);
        }
    }

    @Override
    protected Rect drawPattern(Canvas canvas, float x, float y, Paint alphaPaint, int segmentIndex) {
        // The paint's stroke width is used as the radius, so each stamp is twice the stroke width
        // across.
        float radius = alphaPaint.getStrokeWidth();
        canvas.drawCircle(x, y, radius, alphaPaint);
        return getRectCircle(x, y, radius);
    }

    @Override
    public BaseDrawingTool.DrawingToolType getType() {
        return BaseDrawingTool.DrawingToolType.MARKER_CRAYON;
    }
}
