/*
 * Converts a Paint to a flat JSONObject and back, and a Bitmap to Base64 PNG text and back. asJSON
 * and getPaintFormJson share the key constants, so each key written must be read under the same
 * name. Enum settings are stored as their names, and shadow values are read from Paint fields by
 * name through Utils. For a color filter only its presence is kept: it is rebuilt as a SRC_ATOP
 * PorterDuffColorFilter using the paint's color.
 */
package com.obtevia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SerializeUtils {

    private static final String KEY_PAINT_STROKE_COLOR_FILTER_TYPE = "key_paint_stroke_color_filter_type";

    private static final String KEY_PAINT_STROKE_COLOR_FILTER_COLOR = "KEY_PAINT_STROKE_COLOR_FILTER_COLOR";

    private static final String KEY_PAINT_SHADOW_RADIUS = "key_paint_shadow_radius";

    private static final String KEY_PAINT_STROKE_SHADOW_COLOR = "key_paint_stroke_shadow_color";

    private static final String KEY_PAINT_STROKE_SHADOW_DY = "key_paint_stroke_shadow_dy";

    private static final String KEY_PAINT_STROKE_SHADOW_DX = "key_paint_stroke_shadow_dx";

    private static final String KEY_PAINT_STROKE_CAP = "key_paint_stroke_cap";

    private static final String KEY_PAINT_STROKE_JOIN = "key_paint_stroke_join";

    private static final String KEY_PAINT_STYLE = "key_paint_style";

    private static final String KEY_PAINT_FLAGS = "key_paint_flags";

    private static final String KEY_PAINT_STROKE_WIDTH = "key_paint_stroke_width";

    private static final String KEY_PAINT_COLOR = "key_paint_color";

    public static JSONObject asJSON(Paint paint) throws JSONException {
        JSONObject jsonObject = null;
        // A null paint gives a null object rather than an empty one, and getPaintFormJson turns
        // null back into null.
        if (paint == null) {
            return jsonObject;
        }
        jsonObject = new JSONObject();
        jsonObject.put(KEY_PAINT_COLOR, paint.getColor());
        jsonObject.put(KEY_PAINT_STROKE_WIDTH, paint.getStrokeWidth());
        jsonObject.put(KEY_PAINT_FLAGS, paint.getFlags());
        // Paint.Style, Join and Cap do not override toString, so this stores the enum name that
        // valueOf expects on reading, e.g. "STROKE".
        jsonObject.put(KEY_PAINT_STYLE, paint.getStyle().toString());
        jsonObject.put(KEY_PAINT_STROKE_JOIN, paint.getStrokeJoin().toString());
        jsonObject.put(KEY_PAINT_STROKE_CAP, paint.getStrokeCap().toString());
        jsonObject.put(KEY_PAINT_SHADOW_RADIUS,
                Utils.readPrivateFieldFloat(paint, "shadowRadius"));
        jsonObject.put(KEY_PAINT_STROKE_SHADOW_DX,
                Utils.readPrivateFieldFloat(paint, "shadowDx"));
        jsonObject.put(KEY_PAINT_STROKE_SHADOW_DY,
                Utils.readPrivateFieldFloat(paint, "shadowDy"));
        jsonObject.put(KEY_PAINT_STROKE_SHADOW_COLOR,
                Utils.readPrivateFieldInt(paint, "shadowColor"));
        ColorFilter colorFilter = paint.getColorFilter();
        if (colorFilter != null) {
            // Only the filter's class name is stored, and the color saved next to it is the
            // paint's own color, not one taken from the filter.
            jsonObject.put(KEY_PAINT_STROKE_COLOR_FILTER_TYPE, colorFilter.getClass().getName());
            jsonObject.put(KEY_PAINT_STROKE_COLOR_FILTER_COLOR, paint.getColor());
        }
        return jsonObject;
    }

    public static Paint getPaintFormJson(JSONObject jsonObject) {
        Paint paint = null;
        if (jsonObject == null) {
            return paint;
        }
        // Missing keys fall back to 0 from optInt and NaN from optDouble, so a partial object
        // gives a transparent paint with a NaN stroke width.
        paint = new Paint();
        paint.setColor(jsonObject.optInt(KEY_PAINT_COLOR));
        paint.setStrokeWidth((float) jsonObject.optDouble(KEY_PAINT_STROKE_WIDTH));
        // setFlags replaces the whole flag set, anti-alias and dither included, with the stored
        // value.
        paint.setFlags(jsonObject.optInt(KEY_PAINT_FLAGS));
        // optString returns an empty string for a missing key, and valueOf rejects it with
        // IllegalArgumentException, so style, join and cap must all be present.
        paint.setStyle(Paint.Style.valueOf(jsonObject.optString(KEY_PAINT_STYLE)));
        paint.setStrokeJoin(Paint.Join.valueOf(jsonObject.optString(KEY_PAINT_STROKE_JOIN)));
        paint.setStrokeCap(Paint.Cap.valueOf(jsonObject.optString(KEY_PAINT_STROKE_CAP)));
        float shadowRadius = (float) jsonObject.optDouble(KEY_PAINT_SHADOW_RADIUS);
        float shadowDx = (float) jsonObject.optDouble(KEY_PAINT_STROKE_SHADOW_DX);
        float shadowDy = (float) jsonObject.optDouble(KEY_PAINT_STROKE_SHADOW_DY);
        int shadowColor = jsonObject.optInt(KEY_PAINT_STROKE_SHADOW_COLOR);
        // A zero radius removes the shadow layer, so a paint saved without a shadow comes back
        // without one.
        paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        // The null fallback marks the filter key as absent. Any class name that is present,
        // whatever it is, leads to the same SRC_ATOP rebuild.
        String colorFilterClassName = jsonObject.optString(KEY_PAINT_STROKE_COLOR_FILTER_TYPE, null);
        if (colorFilterClassName != null) {
            int colorFilterColor = jsonObject.optInt(KEY_PAINT_STROKE_COLOR_FILTER_COLOR);
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(colorFilterColor,
                    PorterDuff.Mode.SRC_ATOP);
            paint.setColorFilter(colorFilter);
        }
        return paint;
    }

    /**
     * Encode Bitmap to base64 String.
     * 
     * @param image a bitmap to encode.
     * @return Base64 encoded PNG data (or null if image is null)
     */
    public static String encodeTobase64(Bitmap image) {
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument, so the output keeps the full pixel
        // data and alpha.
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        // Base64.DEFAULT inserts line breaks every 76 characters, and decodeBase64 decodes with
        // the same flag.
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
        Logger.d(SerializeUtils.class, imageEncoded);
        return imageEncoded;
    }

    /**
     * Decode input Base64 String to bitmap.
     * 
     * @param input Base64 encoded image data
     * @return bitmap (or null if input is null or the image cannot be decoded)
     */
    public static Bitmap decodeBase64(String input) {
        if (input == null) {
            return null;
        }
        // Base64.DEFAULT matches the encoder. Malformed Base64 text throws
        // IllegalArgumentException here.
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }
}
