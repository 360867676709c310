/*
 * Paints a glitter stroke by stamping filled circles whose fill is a tinted texture tiled by
 * mirroring. At construction, a copy of the glitter background image goes through adjustPattern,
 * which turns it into a gray-and-alpha mask and writes it to a PNG in the data folder.
 * getPaintForSegment multiplies that mask by the segment colour into a reused bitmap and wraps the
 * result in a BitmapShader. drawPattern puts a white disc under each stamp, then draws the shaded
 * circle four times at reduced alpha. destroy hands both bitmaps back to the cache holder.
 */
package com.obtevia.core.tool.draw.marker;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Shader;

import com.obtevia.DoodleApplication;
import com.obtevia.core.Constants;
import com.obtevia.core.tool.draw.BaseDrawingTool;
import com.obtevia.core.tool.draw.DrawingTool;
import com.obtevia.core.tool.draw.support.CacheResourceHolder;
import com.obtevia.util.Logger;
import com.obtevia.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MarkerGlitter extends DrawingTool {

    /**
     * Static scratch buffer shared by every instance. It is reallocated only when the pattern's
     * pixel count differs from its length.
     */
    private static int[] sPixels;

    private CacheResourceHolder mCahceResorceHolder;
    private Bitmap mGlitterPattern;
    private Paint mBgPaint;

    /**
     * Bitmap the size of the pattern, drawn through mGlitterCanvas. It is recoloured in place for
     * each segment rather than reallocated, and serves as the shader's bitmap.
     */
    private Bitmap mColoredBMP;
    private Canvas mGlitterCanvas;

    public MarkerGlitter() {
        super();
        setTransparancy(255);
        mCahceResorceHolder = CacheResourceHolder.single(DoodleApplication.single());

        // Must run before the width and height reads below, because mGlitterPattern is first set
        // inside it.
        preparePattern();

        int w = mGlitterPattern.getWidth();
        int h = mGlitterPattern.getHeight();
        // This empty bitmap comes from the cache holder and goes back to it in destroy.
        mColoredBMP = mCahceResorceHolder.getEmptyBitmap(w, h);

        mGlitterCanvas = new Canvas(mColoredBMP);
        // White backdrop drawn under each stamp. getPaintForSegment sets its alpha from the
        // segment colour.
        mBgPaint = new Paint();
        mBgPaint.setColor(Color.WHITE);
        mBgPaint.setStyle(Paint.Style.FILL);
    }

    private void preparePattern() {

        CacheResourceHolder.BitmapWrapper bitmapWrapper = mCahceResorceHolder.getBitmapWrapper(Utils.getDrawableResId("glitter_bg"));

        // The pixel pass writes back with setPixels, which needs a mutable bitmap, so the pattern
        // works on its own produced copy.
        mGlitterPattern = bitmapWrapper.produceCopy();
        adjustPattern(mGlitterPattern);
    }

    @Override
    public void destroy() {
        super.destroy();

        // destroy must be the last call on an instance: both bitmaps are handed back and their
        // fields nulled, and draw code in this class reads them without checks.
        mCahceResorceHolder.returnBitmap(mGlitterPattern);
        mCahceResorceHolder.returnEmptyBitmap(mColoredBMP);

        mGlitterPattern = null;
        mColoredBMP = null;
    }


    /**
     * Runs the overridable per-pixel pass, so subclasses such as MarkerCrayon change the result.
     * It then writes a PNG. If the file cannot be written, only a stack trace is printed.
     */
    private void adjustPattern(Bitmap bgPattern) {
        int w = bgPattern.getWidth();
        int h = bgPattern.getHeight();

        int length = w * h;
        // The static buffer is reused when the pixel count matches. For example, a 64x64 pattern
        // needs 4096 ints.
        if (sPixels == null || sPixels.length != length) {
            sPixels = new int[length];
        }

        // Pixels are read row by row with stride w, transformed by the overridable pass, then
        // written back to the same bitmap.
        bgPattern.getPixels(sPixels, 0, w, 0, 0, w, h);
        adjustPattern(sPixels);
        bgPattern.setPixels(sPixels, 0, w, 0, 0, w, h);

        try {
            // The file name is fixed, so every construction overwrites the same PNG. Nothing in
            // this class reads it.
            File file = new File(new File(Constants.INTERNAL_STORAGE_FOLDER_NAME_DATA), "glitter_bg_processed.png");
            Logger.d(MarkerGlitter.class, "file = " + file);
            FileOutputStream out = new FileOutputStream(file);
            bgPattern.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Default pass: each pixel becomes a light gray whose opacity grows as the source gets darker,
     * and its alpha is discarded. Example: gray 100 gives alpha 255 - 130 = 125 and brightness
     * min(255, 170) = 170. Gray 150 or more saturates to brightness 255, and gray 225 or more is
     * fully transparent.
     */
    protected void adjustPattern(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            int r = Color.red(pixel);
            int g = Color.green(pixel);
            int b = Color.blue(pixel);
            // conversion to grayscale
            int c = (int) ((r + g + b) / 3.0f);

            // algorith, who changes white pixel by multiply it to fixed color. Hue changed whith multiplying the color.
            int a = 255 - Math.min(255, c + 30);
            c = (int) Math.min(255, c * 1.7);

            pixels[i] = Color.argb(a, c, c, c);
        }
    }

    @Override
    protected Rect drawPattern(Canvas canvas, float x, float y, Paint alphaPaint, int segmentIndex) {
        // The paint's stroke width is used as the circle radius.
        float radius = alphaPaint.getStrokeWidth();

        // The white disc goes down first, so the tinted texture on top is seen over white rather
        // than over what the canvas already held.
        canvas.drawCircle(x, y, radius, mBgPaint);

        final int INTENSITY = 4;
        final int alpha = alphaPaint.getAlpha();
        // Per-pass alpha is 255 * (alpha/255)^2. Example: a requested alpha of 128 gives 0.502^2 =
        // 0.252, so each of the four passes draws at alpha 64.
        double coeff = Math.pow(alpha / 255.0, INTENSITY / 2.0);
        int newAlpha = (int) (255 * coeff);
        alphaPaint.setAlpha(newAlpha);
        for (int i = 0; i < INTENSITY; i++) {
            canvas.drawCircle(x, y, radius, alphaPaint);
        }
        // Puts back the alpha the caller passed in, so the paint leaves this method unchanged.
        alphaPaint.setAlpha(alpha);

        return getRectCircle(x, y, radius);
    }

    @Override
    public BaseDrawingTool.DrawingToolType getType() {
        return BaseDrawingTool.DrawingToolType.MARKER_GLITTER;
    }

    @Override
    protected Paint getPaintForSegment(int color, float width, int segmentIndex) {

        Paint bmpColoringPaint = new Paint();
        final int colorFullAlpha = Utils.getFullAlphaColor(color);
        // With MULTIPLY, each texel's colour is multiplied by this colour, so the light gray mask
        // takes on the segment's hue.
        bmpColoringPaint.setColorFilter(new PorterDuffColorFilter(colorFullAlpha, PorterDuff.Mode.MULTIPLY));

        // The bitmap is reused, so it is cleared first. Without this, the previous segment's
        // colouring would show through under the new one.
        mGlitterCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Create brush bitmap
        mGlitterCanvas.drawBitmap(mGlitterPattern, 0, 0, bmpColoringPaint);

        // MIRROR tiling lets the small texture fill a circle of any size.
        BitmapShader bitmapShader = new BitmapShader(mColoredBMP, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);

        Paint paint = new Paint();
        paint.setShader(bitmapShader);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(width);
        // With a shader set, RGB comes from the bitmap. The alpha of this colour still modulates
        // the result, and drawPattern is what scales that alpha.
        paint.setColor(color);

        // The backdrop follows the segment alpha, so a translucent stroke does not sit on an
        // opaque white disc.
        mBgPaint.setAlpha(Color.alpha(color));
        return paint;
    }

    /**
     * Returns a new mutable ARGB_8888 copy in which every pixel's hue (in degrees) is replaced and
     * its alpha kept. Saturation and value are untouched, so gray pixels stay gray.
     */
    public Bitmap setHue(Bitmap bitmap, float hue) {
        Bitmap newBMP = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = newBMP.getWidth();
        int h = newBMP.getHeight();

        int length = w * h;
        float[] hvs = new float[3];
        int pixel;

        int[] pixels = new int[length];
        newBMP.getPixels(pixels, 0, w, 0, 0, w, h);

        for (int i = 0; i < length; i++) {
            pixel = pixels[i];
            Color.colorToHSV(pixel, hvs);
            hvs[0] = hue;
            pixels[i] = Color.HSVToColor(Color.alpha(pixel), hvs);
        }
        newBMP.setPixels(pixels, 0, w, 0, 0, w, h);

        return newBMP;
    }

    /**
     * Adds a hue rotation after the existing transform in cm. The value is in degrees, clamped to
     * -180..180 and converted to radians, so 90 becomes pi/2. A value of zero leaves cm unchanged.
     */
    public static void adjustHue(ColorMatrix cm, float value) {
        Logger.d(MarkerGlitter.class, "hue = " + value);
        value = cleanValue(value, 180f) / 180f * (float) Math.PI;
        if (value != 0) {
            float cosVal = (float) Math.cos(value);
            float sinVal = (float) Math.sin(value);
            float lumR = 0.213f;
            float lumG = 0.715f;
            float lumB = 0.072f;
            // The luminance weights sum to 1 and each row's sine terms cancel, so every row sums
            // to 1 and a gray input (r = g = b) comes out unchanged.
            float[] mat = new float[]
                    {
                            lumR + cosVal * (1 - lumR) + sinVal * (-lumR), lumG + cosVal * (-lumG) + sinVal * (-lumG), lumB + cosVal * (-lumB) + sinVal * (1 - lumB), 0, 0,
                            lumR + cosVal * (-lumR) + sinVal * (0.143f), lumG + cosVal * (1 - lumG) + sinVal * (0.140f), lumB + cosVal * (-lumB) + sinVal * (-0.283f), 0, 0,
                            lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)), lumG + cosVal * (-lumG) + sinVal * (lumG), lumB + cosVal * (1 - lumB) + sinVal * (lumB), 0, 0,
                            0, 0, 0, 1, 0,
                            0, 0, 0, 0, 1
                    };
            cm.postConcat(new ColorMatrix(mat));
        }
    }

    /**
     * Clamps into [-limit, limit] without wrapping: 270 with limit 180 gives 180, not -90.
     */
    private static float cleanValue(float p_val, float p_limit) {
        return Math.min(p_limit, Math.max(-p_limit, p_val));
    }
}
