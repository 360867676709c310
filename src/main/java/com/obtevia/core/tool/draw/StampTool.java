/*
 * Uses DrawingTool's pattern stamping unchanged and reports the STAMP_TOOL type.
 */
package com.obtevia.core.tool.draw;

public class StampTool extends DrawingTool {

    @Override
    public DrawingToolType getType() {
        return DrawingToolType.STAMP_TOOL;
    }
}
