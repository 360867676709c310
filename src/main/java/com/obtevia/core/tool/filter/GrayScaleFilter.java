/*
 * Converts each pixel to grey in place, weighting red, green and blue by 0.299, 0.587 and 0.114,
 * and returns the same array it was given.
 */
package com.obtevia.core.tool.filter;

import android.graphics.Color;

import com.obtevia.core.DrawingCanvasView;
import com.obtevia.util.Utils;

/**
 * Replaces each colour by its luminance; alpha is kept.
 */
public class GrayScaleFilter extends ImageFilter {
	public static final int ID = 1;

	public GrayScaleFilter(DrawingCanvasView.LongOperationCallback longOperationCallback) {
		super(longOperationCallback);
	}

	@Override
	protected int[] filter(int[] pixels, int width, int height) {
		for (int i = 0; i < pixels.length; i++) {
			int color = pixels[i];
			// The weights sum to 1, so gray stays within 0..255; for example, pure red 255 gives
			// 76 after truncation.
			int gray = (int) (Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114);
			pixels[i] = Color.argb(Color.alpha(color), gray, gray, gray);
		}
		return pixels;
	}

	@Override
	public String getIcon() {
		// Returns the drawable resource id as a decimal string.
		return "" + Utils.getDrawableResId("filter_grayscale_icon");
	}

	@Override
	public int getId() {
		return ID;
	}
}
