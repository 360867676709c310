/*
 * A PointF that also carries a millisecond timestamp and can be passed through a Parcel or a
 * JSONObject. writeToParcel and CREATOR use the fixed order x, y, time. ColorTimedPoint appends
 * its own fields after these, so the order here governs both classes. Constructors without a time
 * leave it at 0.
 */
package com.obtevia.util;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TimedPoint extends PointF implements Parcelable {

    private static final String KEY_TIME = "key_time";

    private static final String KEY_COORD_Y = "key_coord_y";

    private static final String KEY_COORD_X = "key_coord_x";

    public long timeStampMs;

    public TimedPoint() {

    }

    public TimedPoint(float x, float y) {
        super(x, y);
    }

    public TimedPoint(float x, float y, long timeStampMs) {
        super(x, y);
        this.timeStampMs = timeStampMs;
    }

    public TimedPoint(TimedPoint src) {
        set(src);
        // PointF.set copies only the coordinates, so the timestamp has to be copied here
        // separately.
        timeStampMs = src.timeStampMs;
    }

    public TimedPoint(Point src) {
        super(src);
    }

    public long getTimeStampMs() {
        return timeStampMs;
    }

    public void setTimeStampMs(long timeStampMs) {
        this.timeStampMs = timeStampMs;
    }

    @Override
    public String toString() {
        return "PointF(" + x + ", " + y + ")timeStamp = " + timeStampMs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the three values in the order writeToParcel writes them; changing one side without the
     * other shifts every later read.
     */
    public static Parcelable.Creator<TimedPoint> CREATOR = new Parcelable.Creator<TimedPoint>() {

        @Override
        public TimedPoint[] newArray(int size) {
            return new TimedPoint[size];
        }

        @Override
        public TimedPoint createFromParcel(Parcel source) {
            float x = source.readFloat();
            float y = source.readFloat();
            long timeStamp = source.readLong();
            return new TimedPoint(x, y, timeStamp);
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeFloat(x);
        out.writeFloat(y);
        out.writeLong(timeStampMs);
    }

    public static TimedPoint fromJsonObject(JSONObject jsonObject) {
        // Missing coordinates become NaN through optDouble, and a missing time becomes 0 through
        // optLong.
        float x = (float) jsonObject.optDouble(KEY_COORD_X);
        float y = (float) jsonObject.optDouble(KEY_COORD_Y);
        long timeStamp = jsonObject.optLong(KEY_TIME);
        return new TimedPoint(x, y, timeStamp);
    }

    public JSONObject asJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // A NaN or infinite coordinate makes put throw JSONException, e.g. a point read from JSON
        // without key_coord_x cannot be written back.
        jsonObject.put(KEY_COORD_X, x);
        jsonObject.put(KEY_COORD_Y, y);
        jsonObject.put(KEY_TIME, timeStampMs);
        return jsonObject;
    }
}
