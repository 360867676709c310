/*
 * Loads small, middle and big pattern bitmaps from resource ids that a subclass supplies for size
 * indices 0 to 2, starting with the middle one. Changing the stroke width picks the pattern
 * through SharedFunctions.getIdByWidth and reports the index to onSizeIndexChanged, and every
 * stamp is further scaled by the stroke width.
 */
package com.obtevia.core.tool.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.obtevia.DoodleApplication;
import com.obtevia.shared.SharedFunctions;
import com.obtevia.util.Utils;

public abstract class SizedPatternDrawingTool extends DrawingTool {

    private Bitmap mPatternSmall;
    private Bitmap mPatternMiddle;
    private Bitmap mPatternBig;

    public SizedPatternDrawingTool() {
        initRes(DoodleApplication.single());
    }

    public SizedPatternDrawingTool(Context context) {
        // With a null context no pattern is loaded until initRes is called, so stamps draw
        // nothing.
        if (context != null) {
            initRes(context);
        }
    }

    public void initRes(Context context) {
        BitmapFactory.Options opts = Utils.getDefaultBmpOptions();
        mPatternSmall = BitmapFactory.decodeResource(context.getResources(),
                getResIdForSize(0), opts);
        mPatternMiddle = BitmapFactory.decodeResource(context.getResources(),
                getResIdForSize(1), opts);
        mPatternBig = BitmapFactory.decodeResource(context.getResources(),
                getResIdForSize(2), opts);
        setPattern(mPatternMiddle);
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        super.setStrokeWidth(strokeWidth);
        int sizeIndex = SharedFunctions.getIdByWidth(strokeWidth);
        // Index 0 picks small and 1 picks middle; any other index picks big.
        setPattern(sizeIndex == 0 ? mPatternSmall : sizeIndex == 1 ? mPatternMiddle : mPatternBig);
        onSizeIndexChanged(sizeIndex);
    }

    protected void onSizeIndexChanged(int sizeIndex) {
    }

    @Override
    protected Rect drawPattern(Canvas canvas, float x, float y, Paint paint, int segmentNumber) {
        int saveCount = canvas.save();
        // Width 20 draws the pattern at natural size; width 10 halves it around the point.
        float scale = getStrokeWidth() / 20.0F;
        canvas.scale(scale, scale, x, y);
        Rect rect = super.drawPattern(canvas, x, y, paint, segmentNumber);
        canvas.restoreToCount(saveCount);
        return rect;
    }

    protected abstract int getResIdForSize(int sizeIndex);
}
