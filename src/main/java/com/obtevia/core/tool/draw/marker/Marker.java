/*
 * Provides a generic marker tool and the Category enum that maps each marker style to a lowercase
 * string key. Segment paint comes straight from the base class's default paint. A string lookup on
 * Category falls back to HEART when nothing matches.
 */
package com.obtevia.core.tool.draw.marker;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.obtevia.core.tool.draw.BaseDrawingTool;
import com.obtevia.core.tool.draw.DrawingTool;

public class Marker extends DrawingTool {

    public Marker() {
        super();
    }

    public Marker(String info, String icon) {
        // Uses the same argument order as MarkerNeon's call to super (id, category, image, info,
        // icon), so this is id -1, category "marker" and an empty image string.
        super(-1, "marker", "", info, icon);
    }

    @Override
    protected Paint getPaintForSegment(int color, float width, int segmentIndex) {
        return createDefaultPaint(color, width, segmentIndex);
    }

    @Override
    public BaseDrawingTool.DrawingToolType getType() {
        return BaseDrawingTool.DrawingToolType.MARKER_HEART;
    }

    @Override
    public void onDraw(Canvas canvas) {

    }

    public enum Category {
        HEART("heart"),
        STAR("star"),
        CIRCLE("circle"),
        NUCLEAR("nuclear"),
        GLITTER("glitter"),
        CRAYON("crayon"),
        NEON("neon"),
        SNOWFLAKE("snowflake"),
        SPIRAL("spiral"),
        BURST("burst"),
        DISTORTION("distortion"),
        BLUR("blur"),
        BRICK("brick"),
        NEON_SPARKS("neon_sparks"),
        NEON_LIGHTNING("neon_lightning");
        private String mCategory;

        private Category(String category) {
            mCategory = category;
        }

        public String getCategoryStr() {
            return mCategory;
        }

        /**
         * The comparison ignores case, so "Heart" and "HEART" both find HEART. Because
         * equalsIgnoreCase returns false for null, a null or unknown string matches no constant
         * and HEART is returned.
         */
        public static Category getByCategoryStr(String categoryStr) {
            for (Category c : Category.values()) {
                if (c.getCategoryStr().equalsIgnoreCase(categoryStr)) {
                    return c;
                }
            }
            return HEART;
        }
    }
}
