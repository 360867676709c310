/*
 * Builds a new ImageFilter for an id and hands it the long-operation callback. Each case uses the
 * filter class's own ID constant, so ids and classes stay matched.
 */
package com.obtevia.core.tool.filter;

import com.obtevia.core.DrawingCanvasView;
import com.obtevia.util.Logger;

public class FilterFactory {
	
	/**
	 * Creates the filter matching the given id, or returns {@code null} if
	 * there is no such filter.
	 */
	public ImageFilter getFilter(int id, DrawingCanvasView.LongOperationCallback longOperationCallback) {
		// Ids 1 to 10 each map to one filter.
		ImageFilter filter;
		switch (id) {
		case GrayScaleFilter.ID:
			filter = new GrayScaleFilter(longOperationCallback);
			break;
		case SepiaFilter.ID:
			filter = new SepiaFilter(longOperationCallback);
			break;
		case BlurFilter.ID:
			filter = new BlurFilter(longOperationCallback);
			break;
		case MotionBlurFilter.ID:
			filter = new MotionBlurFilter(longOperationCallback);
			break;
		case SharpenFilter.ID:
			filter = new SharpenFilter(longOperationCallback);
			break;
		case NeonFilter.ID:
			filter = new NeonFilter(longOperationCallback);
			break;
		case WaterFilter.ID:
			filter = new WaterFilter(longOperationCallback);
			break;
		case GlowFilter.ID:
			filter = new GlowFilter(longOperationCallback);
			break;
		case PointillizeFilter.ID:
			filter = new PointillizeFilter(longOperationCallback);
			break;
		case RippleFilter.ID:
			filter = new RippleFilter(longOperationCallback);
			break;
		// Unknown ids log a warning and return null, so callers must check the result.
		default:
			Logger.w(FilterFactory.class, "no match found for filter with id " + id);
			filter = null;
			break;
		}
		return filter;
	}
	
	/**
	 * ImageFilter checks its callback for null before each use, so a null callback is accepted.
	 */
	public ImageFilter getFilter(int id) {
		return getFilter(id, null);
	}
	
}
