/*
 * Base for tools that sample pixels from the local bitmap around each pattern point and draw them
 * back through a tinted paint. drawPattern copies a rectangle clamped inside the bitmap into a
 * reused int buffer. Subclasses can then alter the pixels and the canvas transform before the
 * buffer is drawn. By default, patterns go to an overlay layer borrowed from a shared cache on the
 * first onDrawBegin. onDraw shows that layer, onDrawFinish composites it onto the canvas and
 * clears it, and destroy returns it to the cache.
 */
package com.obtevia.core.tool.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;

import com.obtevia.DoodleApplication;
import com.obtevia.core.tool.draw.support.CacheResourceHolder;

import java.util.Arrays;

public abstract class CanvasInteractiveTool extends DrawingTool {

    private Bitmap mBitmapLayer;
    protected Paint mBitmapLayerPaint = new Paint();

    protected Canvas mCanvasLayer;
    private CacheResourceHolder mCacheResourceHolder = CacheResourceHolder.single(DoodleApplication.single());
    private int[] mPixelBuffer;

    private static final int PAINT_ALPHA = 100;

    @Override
    public void onDrawBegin(Bitmap localBitmap, Canvas canvas) {
        initBitmapIfNeeded(canvas);
        super.onDrawBegin(localBitmap, canvas);
    }

    private void initBitmapIfNeeded(Canvas canvas) {
        // Allocated once; later canvas size changes do not resize the layer.
        if (mBitmapLayer == null) {
            int width = canvas.getWidth() + 2;
            int height = canvas.getHeight();
            mBitmapLayer = mCacheResourceHolder.getEmptyBitmap(width, height);
            mCanvasLayer = new Canvas(mBitmapLayer);
        }
    }

    private void initOrResetPixelBuffer(int width, int height) {
        int rectSize = width * height;
        // Reallocates only when the patch size changes; otherwise it zeroes the buffer for reuse.
        if (mPixelBuffer == null || mPixelBuffer.length != rectSize) {
            mPixelBuffer = new int[rectSize];
        } else {
            Arrays.fill(mPixelBuffer, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmapLayer != null) {
            canvas.drawBitmap(mBitmapLayer, 0, 0, mBitmapLayerPaint);
        }
    }

    @Override
    protected Rect drawPattern(Canvas destinationCanvas, float x, float y, Paint paint, int segmentNumber) {
        // The stroke width serves as the sampling radius.
        float r = paint.getStrokeWidth();
        Rect circleRect = getBitmapPixels(mLocalBitmap, x, y, r);
        preProcessPixels(mPixelBuffer, circleRect, x, y, paint, segmentNumber);
        // Saving here and restoring below keeps any transform from preProcessCanvas, such as a
        // rotation, from carrying over to later draws.
        int state = destinationCanvas.save();
        preProcessCanvas(destinationCanvas, x, y, paint, segmentNumber);
        destinationCanvas.drawBitmap(mPixelBuffer, 0, circleRect.width(), circleRect.left, circleRect.top, circleRect.width(), circleRect.height(), true, paint);
        destinationCanvas.restoreToCount(state);
        return circleRect;
    }

    public void onDrawFinish(Canvas canvas) {
        // Passes the layer canvas, not the given one, to the parent. onDrawBegin must have run
        // first, or the layer is null here.
        super.onDrawFinish(mCanvasLayer);
        canvas.drawBitmap(mBitmapLayer, 0, 0, mBitmapLayerPaint);
        // CLEAR mode wipes the layer to transparent so the next stroke starts empty.
        mCanvasLayer.drawColor(0, PorterDuff.Mode.CLEAR);
    }

    protected void preProcessCanvas(Canvas canvas, float x, float y, Paint paint, int segmentNumber) {
    }

    protected void preProcessPixels(int[] pixelBuffer, Rect circleRectOnBitmap, float x, float y, Paint paint, int segmentNumber) {
    }

    protected Canvas getCanvasToDrawPattern() {
        return mCanvasLayer;
    }

    protected void getMainBitmapPixels(float x, float y, float r) {
        getBitmapPixels(mLocalBitmap, x, y, r);
    }

    protected Rect getBitmapPixels(Bitmap bitmap, float x, float y, float r) {
        // Clamps the center so the patch stays inside the bitmap. For example, width 100, r 10 and
        // x 95 give a center x of 90.
        float centerX = Math.max(r, Math.min(bitmap.getWidth() - r, x));
        float centerY = Math.max(r, Math.min(bitmap.getHeight() - r, y));
        Rect circleRect = getRectCircle(centerX, centerY, r);
        initOrResetPixelBuffer(circleRect.width(), circleRect.height());
        bitmap.getPixels(mPixelBuffer, 0, circleRect.width(), circleRect.left, circleRect.top, circleRect.width(), circleRect.height());
        return circleRect;
    }

    public void destroy() {
        if (mBitmapLayer != null) {
            mCacheResourceHolder.returnEmptyBitmap(mBitmapLayer);
            mBitmapLayer = null;
        }
        super.destroy();
    }

    @Override
    protected Paint getPaintForSegment(int intermediateColor, float strokeWidth, int segmentNumber) {
        Paint paint = super.getPaintForSegment(intermediateColor, strokeWidth, segmentNumber);
        // Keeps the RGB of the color and replaces its alpha with 100, so 0xFF336699 becomes
        // 0x64336699. LIGHTEN then keeps the lighter of the tint and each sampled pixel.
        int additionalColor = 0xffffff & intermediateColor;
        additionalColor = PAINT_ALPHA << 24 | additionalColor;
        paint.setColorFilter(new PorterDuffColorFilter(additionalColor, PorterDuff.Mode.LIGHTEN));
        return paint;
    }
}
