package com.obtevia.core.tool.filter;

import com.obtevia.core.DrawingCanvasView;
import com.obtevia.util.Logger;

public class FilterFactory {
	
	/**
	 * Creates the filter matching the given id, or returns {@code null} if
	 * there is no such filter.
	 */
	public ImageFilter getFilter(int id, DrawingCanvasView.LongOperationCallback longOperationCallback) {
		// Ids 1 to 10 each map to one filter. Some cases use a class's ID constant, so those cases
		// follow that constant.
		ImageFilter filter;
		switch (id) {
		case 1:
			filter = new GrayScaleFilter(longOperationCallback);
			break;
		case 2:
			filter = new SepiaFilter(longOperationCallback);
			break;
		case BlurFilter.ID:
			filter = new BlurFilter(longOperationCallback);
			break;
		case MotionBlurFilter.ID:
			filter = new MotionBlurFilter(longOperationCallback);
			break;
		case 5:
			filter = new SharpenFilter(longOperationCallback);
			break;
		case 6:
			filter = new NeonFilter(longOperationCallback);
			break;
		case 7:
			filter = new WaterFilter(longOperationCallback);
			break;
		case GlowFilter.ID:
			filter = new GlowFilter(longOperationCallback);
			break;
		case 9:
			filter = new PointillizeFilter(longOperationCallback);
			break;
		case 10:
			filter = new RippleFilter(longOperationCallback);
			break;
		default:
			Logger.w(FilterFactory.class, "no match found for filter with id " + id);
			// Unknown ids log a warning and return null, which callers must check for.
			filter = null;
			break;
		}
		return filter;
	}
	
	public ImageFilter getFilter(int id) {
		// A null callback is accepted because ImageFilter checks for null before using it.
		return getFilter(id, null);
	}
	
}
