/*
 * Each output pixel is read from a source pixel displaced by two sine waves. Results go into a new
 * array, so no shifted pixel is read again as a source.
 */
package com.obtevia.core.tool.filter;

import com.obtevia.core.DrawingCanvasView;
import com.obtevia.util.Utils;

/**
 * Waves across the picture: rows shift sideways and columns up and down along sine waves.
 */
public class RippleFilter extends ImageFilter {
	public static final int ID = 10;

	private static final float WAVELENGTH = 32f;
	private static final float AMPLITUDE = 5f;

	public RippleFilter(DrawingCanvasView.LongOperationCallback longOperationCallback) {
		super(longOperationCallback);
	}

	@Override
	protected int[] filter(int[] pixels, int width, int height) {
		int[] result = new int[width * height];
		for (int y = 0; y < height; y++) {
			// The sideways shift depends only on the row. For example, y = 8 is a quarter
			// wavelength, so the sine is 1 and shiftX = 5.
			int shiftX = Math.round(AMPLITUDE * (float) Math.sin(2 * Math.PI * y / WAVELENGTH));
			for (int x = 0; x < width; x++) {
				int shiftY = Math.round(AMPLITUDE * (float) Math.sin(2 * Math.PI * x / WAVELENGTH));
				// Clamping repeats the border pixels instead of reading outside the array.
				int srcX = Math.min(width - 1, Math.max(0, x + shiftX));
				int srcY = Math.min(height - 1, Math.max(0, y + shiftY));
				result[y * width + x] = pixels[srcY * width + srcX];
			}
		}
		return result;
	}

	@Override
	public String getIcon() {
		return "" + Utils.getDrawableResId("filter_ripple_icon");
	}

	@Override
	public int getId() {
		return ID;
	}
}
