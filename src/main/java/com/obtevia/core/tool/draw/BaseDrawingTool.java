/*
 * Supplies the shared stroke mechanics for drawing tools: a segmented path, a stroke width and the
 * last input point. The stroke color lives in the path's paint, which setColor writes and
 * getCurrentColor reads. A caller starts a segment, feeds points through addPoint and paints with
 * draw. draw hands off to the subclass's onDraw only while the tool is enabled. onDrawBegin and
 * onDrawFinish both clear the path. The nested enum maps each tool type to a factory for a
 * concrete tool and parses names with a PENCIL fallback. Equality and hashing look only at the
 * category, icon, image and info strings.
 */
package com.obtevia.core.tool.draw;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.obtevia.DoodleApplication;
import com.obtevia.core.SegmentedPath;
import com.obtevia.core.tool.draw.marker.MarkerBurst;
import com.obtevia.core.tool.draw.marker.MarkerCircle;
import com.obtevia.core.tool.draw.marker.MarkerCrayon;
import com.obtevia.core.tool.draw.marker.MarkerGlitter;
import com.obtevia.core.tool.draw.marker.MarkerHeart;
import com.obtevia.core.tool.draw.marker.MarkerNeon;
import com.obtevia.core.tool.draw.marker.MarkerNeonLightning;
import com.obtevia.core.tool.draw.marker.MarkerNeonSparks;
import com.obtevia.core.tool.draw.marker.MarkerNuclear;
import com.obtevia.core.tool.draw.marker.MarkerSnowFlake;
import com.obtevia.core.tool.draw.marker.MarkerSpiral;
import com.obtevia.core.tool.draw.marker.MarkerStar;
import com.obtevia.core.tool.fillbucket.FillBucket;
import com.obtevia.modules.Item;
import com.obtevia.modules.ItemWithColor;
import com.obtevia.shared.SharedLayouts;
import com.obtevia.util.Logger;

public abstract class BaseDrawingTool extends ItemWithColor {

    /**
     * Read by draw; while false, draw paints nothing and skips onDraw entirely.
     */
    private boolean mIsToolEnabled = true;
    /**
     * Last raw input point. addPoint uses it as the quadratic control point, and the positional
     * startNewSegment seeds it.
     */
    private float mLastX, mLastY;

    /**
     * Ordinals follow declaration order, so inserting or reordering constants shifts the ordinal
     * of every constant after the change; valueOfSecure parses by name instead.
     */
    public enum DrawingToolType {
        PENCIL, 			//0
        CRAYON, 			//1
        BRUSH,   		  	//2
        MARKER_HEART,     	//3
        MARKER_NUCLEAR,   	//4
        MARKER_STAR,      	//5
        MARKER_CIRCLE,    	//6
        MARKER_NEON,	  	//7
        MARKER_GLITTER,	  	//8
        MARKER_CRAYON,	  	//9
        FILL_BUCKET,	  	//10
        STAMP_TOOL,		    //11
        MARKER_SHOWFLAKE,   //12
        MARKER_SPIRAL,      //13
        MARKER_BURST,       //14
        DISTORTION_TOOL,    //15
        BLURRING_TOOL,      //16
        BRICK_TOOL,         //17
        MARKER_NEON_SPARKS, //18
        MARKER_NEON_LIGHTNING; //19

        /**
         * Builds a fresh tool on every call. The CRAYON, BRUSH and first four marker cases pass
         * the application singleton as context; the rest use no-argument constructors. PENCIL and
         * any constant without its own case fall to the default and get a Pencil.
         */
        public DrawingTool createDrawingTool() {
            switch (this) {
                case CRAYON:
                    return new Crayon(DoodleApplication.single());
                case BRUSH:
                    return new Brush(DoodleApplication.single());
                case MARKER_HEART:
                    return new MarkerHeart(DoodleApplication.single());
                case MARKER_NUCLEAR:
                    return new MarkerNuclear(DoodleApplication.single());
                case MARKER_STAR:
                    return new MarkerStar(DoodleApplication.single());
                case MARKER_CIRCLE:
                    return new MarkerCircle(DoodleApplication.single());
                case MARKER_NEON:
                    return new MarkerNeon();
                case MARKER_GLITTER:
                    return new MarkerGlitter();
                case MARKER_CRAYON:
                    return new MarkerCrayon();
                case FILL_BUCKET:
                    return new FillBucket();
                case STAMP_TOOL:
                    return new StampTool();
                case MARKER_SHOWFLAKE:
                    return new MarkerSnowFlake();
                case MARKER_SPIRAL:
                    return new MarkerSpiral();
                case MARKER_BURST:
                    return new MarkerBurst();
                case DISTORTION_TOOL:
                    return new DistortionTool();
                case BLURRING_TOOL:
                    return new BlurringTool();
                case BRICK_TOOL:
                    return new BrickTool();
                case MARKER_NEON_SPARKS:
                    return new MarkerNeonSparks();
                case MARKER_NEON_LIGHTNING:
                    return new MarkerNeonLightning();
                case PENCIL:
                default:
                    return new Pencil();
            }
        }

        /**
         * Returns PENCIL whenever valueOf throws. That covers names whose case differs, such as
         * "pencil", unknown names and null, which makes valueOf throw NullPointerException. The
         * exception is logged as a warning rather than propagated.
         */
        public static DrawingToolType valueOfSecure(String type) {
            DrawingToolType drawingToolType = DrawingToolType.PENCIL;
            try {
                drawingToolType = DrawingToolType.valueOf(type);
            } catch (Exception e) {
                Logger.w(DrawingToolType.class, e);
            }
            return drawingToolType;
        }
    }

    /**
     * Copied into each new segment's paint in startNewSegment, so a change only affects segments
     * started afterwards.
     */
    protected float mStrokeWidth;
    protected SegmentedPath mSegmentedPath = new SegmentedPath();

    public BaseDrawingTool() {
        super();
        init();
    }

    public BaseDrawingTool(int idOfToolInLocalStorage, String cat, String image, String info, String icon) {
        super(idOfToolInLocalStorage, cat, image, info, icon);
        init();
    }

    private void init() {
    }

    public void destroy() {
    }

    public void setEnabled(boolean enabled) {
        mIsToolEnabled = enabled;
    }

    /**
     * The suppression covers the direct onDraw call below, which lint flags because onDraw is
     * normally a framework callback.
     */
    @SuppressLint("WrongCall")
    public void draw(Canvas canvas) {
        if (mIsToolEnabled) {
            onDraw(canvas);
        }
    }

    protected abstract void onDraw(Canvas canvas);

    protected Paint getPaint() {
        return mSegmentedPath.getPaint();
    }

    public void setColor(int currentColor) {
        getPaint().setColor(currentColor);
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    public SegmentedPath getPath() {
        return mSegmentedPath;
    }

    public void setStrokeWidth(final float strokeWidth) {
        mStrokeWidth = strokeWidth;
    }

    /**
     * Must follow the positional startNewSegment. Otherwise the curve starts from (0,0) or from
     * the previous stroke's last point.
     */
    public void addPoint(final float xPos, final float yPos) {
        // Smooths input by curving through the previous raw point to the midpoint between it and
        // the new point. For example, last (0,0) and new (10,20) give control (0,0) and end
        // (5,10), so the drawn curve trails the input by half a step.
        mSegmentedPath.quadTo(mLastX, mLastY, (mLastX + xPos) / 2, (mLastY + yPos) / 2);
        // Updated only after quadTo, which still needs the old point as its control point.
        mLastX = xPos;
        mLastY = yPos;
    }

    public void reset() {
        this.mSegmentedPath.reset();
    }

    public void onDrawBegin(Canvas canvas) {
        // Forwards with a null bitmap, so overrides of the two-argument form also run for callers
        // that have no bitmap.
        onDrawBegin(null, canvas);
    }

    public void onDrawBegin(final Bitmap localBitmap, final Canvas canvas) {
        this.reset();
    }

    /**
     * Seeds the last point so the first addPoint curves out of the segment start.
     */
    public void startNewSegment(float startX, float startY, int currentColor) {
        mLastX = startX;
        mLastY = startY;
        // The path's current size becomes the segment number, letting getPaintForSegment vary
        // paint per segment.
        int pathSize = mSegmentedPath.getSize();
        Paint paint = getPaintForSegment(currentColor, mStrokeWidth, pathSize);
        mSegmentedPath.newColoredSegment(startX, startY, paint);
    }

    public void onDrawFinish(Canvas canvas) {
        this.reset();
    }
    
    /**
     * Unlike the positional overload, this leaves mLastX and mLastY alone, so the next addPoint
     * continues the curve from the previous point.
     */
    public void startNewSegment(int currentColor) {
        int pathSize = mSegmentedPath.getSize();
        Paint paint = getPaintForSegment(currentColor, mStrokeWidth, pathSize);
        mSegmentedPath.newColoredSegment(paint);
    }

    /**
     * Extension point; subclasses wrap this to add filters to the default paint. The base version
     * ignores segmentNumber.
     */
    protected Paint getPaintForSegment(int intermediateColor, float strokeWidth, int segmentNumber) {
        return createDefaultPaint(intermediateColor, strokeWidth, segmentNumber);
    }

    protected Paint createDefaultPaint(int intermediateColor, float strokeWidth, int segmentNumber) {
        Paint paint = SharedLayouts.getDefaultPaint();
        paint.setColor(intermediateColor);
        paint.setStrokeWidth(strokeWidth);
        return paint;
    }

    public abstract DrawingToolType getType();

    /**
     * Combines the same four fields that equals compares, using 31 as the multiplier and 0 for
     * null, so equal tools hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mCat == null) ? 0 : mCat.hashCode());
        result = prime * result + ((mIcon == null) ? 0 : mIcon.hashCode());
        result = prime * result + ((mImage == null) ? 0 : mImage.hashCode());
        result = prime * result + ((mInfo == null) ? 0 : mInfo.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same runtime class, so two different tool subclasses with identical
        // strings are never equal.
        if (getClass() != obj.getClass())
            return false;
        Item other = (Item) obj;
        if (mCat == null) {
            if (other.getCat() != null)
                return false;
        } else if (!mCat.equals(other.getCat()))
            return false;
        if (mIcon == null) {
            if (other.getIcon() != null)
                return false;
        } else if (!mIcon.equals(other.getIcon()))
            return false;
        if (mImage == null) {
            if (other.getImage() != null)
                return false;
        } else if (!mImage.equals(other.getImage()))
            return false;
        if (mInfo == null) {
            if (other.getInfo() != null)
                return false;
        } else if (!mInfo.equals(other.getInfo()))
            return false;
        return true;
    }

    /**
     * Reads the path paint's color, the same paint setColor writes.
     */
    public int getCurrentColor() {
        return mSegmentedPath.getPaint().getColor();
    }

    public boolean isEnabled() {
        return mIsToolEnabled;
    }

}
