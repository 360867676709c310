/*
 * Adds a color int and a stroke width to a timed point, and carries both through parcels and JSON
 * after the parent's own fields. Writing and reading both go to the parent first, so the parent's
 * field order decides where color and width sit. Constructors that take no color or width leave
 * both at 0.
 */
package com.obtevia.util;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ColorTimedPoint extends TimedPoint {

    private static final String KEY_COLOR = "key_color";

    private static final String KEY_WIDTH = "key_width";

    private int mColor;

    private float mWidth;

    /**
     * Hides the parent's static factory, so calling it through this class returns a
     * ColorTimedPoint typed as TimedPoint.
     */
    public static TimedPoint fromJsonObject(JSONObject jsonObject) {
        return colorFromJsonObject(jsonObject);
    }

    public static Parcelable.Creator<ColorTimedPoint> CREATOR = new Parcelable.Creator<ColorTimedPoint>() {

        @Override
        public ColorTimedPoint[] newArray(int size) {
            return new ColorTimedPoint[size];
        }

        @Override
        public ColorTimedPoint createFromParcel(Parcel source) {
            // Reads x, y and time first, in the same order writeToParcel writes the parent's
            // fields before color and width.
            TimedPoint tp = TimedPoint.CREATOR.createFromParcel(source);
            int color = source.readInt();
            float width = source.readFloat();
            return new ColorTimedPoint(tp, color, width);
        }
    };

    public ColorTimedPoint() {

    }

    public ColorTimedPoint(float x, float y) {
        super(x, y);
    }

    public ColorTimedPoint(float x, float y, long timeStampMs) {
        super(x, y, timeStampMs);
    }

    public ColorTimedPoint(ColorTimedPoint src) {
        super(src);
        mColor = src.mColor;
        mWidth = src.mWidth;
    }

    public ColorTimedPoint(Point src) {
        super(src);
    }

    public ColorTimedPoint(float x, float y, long time, int color, float width) {
        this(x, y, time);
        mColor = color;
        mWidth = width;
    }

    public ColorTimedPoint(TimedPoint tp, int color, float width) {
        super(tp);
        mColor = color;
        mWidth = width;
    }

    public int getColor() {
        return mColor;
    }

    public float getWidth() {
        return mWidth;
    }

    public void setWidth(float width) {
        mWidth = width;
    }

    public void setColor(int color) {
        mColor = color;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(mColor);
        out.writeFloat(mWidth);
    }

    public static ColorTimedPoint colorFromJsonObject(JSONObject jsonObject) {
        TimedPoint tp = TimedPoint.fromJsonObject(jsonObject);
        // A missing color becomes 0. A missing width becomes NaN through optDouble, and a NaN
        // width later makes asJSONObject throw JSONException.
        int color = jsonObject.optInt(KEY_COLOR);
        float width = (float) jsonObject.optDouble(KEY_WIDTH);
        return new ColorTimedPoint(tp, color, width);
    }

    @Override
    public JSONObject asJSONObject() throws JSONException {
        JSONObject jsonObject = super.asJSONObject();
        jsonObject.put(KEY_COLOR, mColor);
        // The float widens to double for put, and reading it back through optDouble and a float
        // cast gives the same value, e.g. 2.5 stays 2.5.
        jsonObject.put(KEY_WIDTH, mWidth);
        return jsonObject;
    }

}
