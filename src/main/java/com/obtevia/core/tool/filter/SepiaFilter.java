/*
 * Applies a sepia tone by mixing each pixel's red, green and blue through a fixed 3x3 matrix into
 * a new array; alpha is not carried over, since Color.rgb makes every output pixel opaque.
 */
package com.obtevia.core.tool.filter;

import android.graphics.Color;

import com.obtevia.core.DrawingCanvasView;
import com.obtevia.util.Utils;

public class SepiaFilter
	extends ImageFilter {
	public static final int ID = 2;

	@Override
	public String getIcon() {
		return "" + Utils.getDrawableResId("filter_sepia_icon");
	}

	@Override
	public int getId() {
		return ID;
	}

	public SepiaFilter(DrawingCanvasView.LongOperationCallback longOperationCallback) {
		super(longOperationCallback);
	}

	@Override
	protected int[] filter(int[] inPixels, int width, int height) {
		int[] result = new int[width * height];

		for (int index = 0; index < inPixels.length; index++) {
			int color = inPixels[index];
			int r = Color.red(color);
			int g = Color.green(color);
			int b = Color.blue(color);

			// Apply the sepia tone matrix, clamped to 255
			int outR = (int) Math.min(255.0, r * 0.393 + g * 0.769 + b * 0.189);
			int outG = (int) Math.min(255.0, r * 0.349 + g * 0.686 + b * 0.168);
			int outB = (int) Math.min(255.0, r * 0.272 + g * 0.534 + b * 0.131);

			// Set the output values
			result[index] = Color.rgb(outR, outG, outB);

		}

		return result;
	}
}
