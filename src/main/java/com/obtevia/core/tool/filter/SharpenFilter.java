/*
 * Sharpens an image by convolving each channel with a 3x3 kernel whose centre weight is 9 and
 * whose neighbours are -1, writing opaque, clamped results into a new row-major array of width *
 * height pixels.
 */
package com.obtevia.core.tool.filter;

import android.graphics.Color;

import com.obtevia.core.DrawingCanvasView;
import com.obtevia.util.Utils;

public class SharpenFilter
	extends ImageFilter {
	public static final int ID = 5;

	@Override
	public String getIcon() {
		return "" + Utils.getDrawableResId("filter_sharpen_icon");
	}

	@Override
	public int getId() {
		return ID;
	}

	/**
	 * Weights sum to 1: a flat area of value 100 gives 9*100 - 8*100 = 100, while a 100 pixel
	 * among 80s gives 260, clamped to 255.
	 */
	private float[][] mFilter = { { -1.0f, -1.0f, -1.0f }, { -1.0f, 9.0f, -1.0f }, { -1.0f, -1.0f, -1.0f } };

	public SharpenFilter(DrawingCanvasView.LongOperationCallback longOperationCallback) {
		super(longOperationCallback);
	}

	@Override
	protected int[] filter(int[] inPixels, int width, int height) {
		int[] result = new int[width * height];
		int pos = 0;
		// run convolution
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				float dstR = 0;
				float dstG = 0;
				float dstB = 0;
				for (int r = 0; r < mFilter.length; r++) {
					for (int c = 0; c < mFilter[0].length; c++) {
						// Row index r offsets x and column index c offsets y; the kernel is
						// symmetric, so this pairing does not change the result.
						int tx = x + r - (mFilter.length >> 1);
						int ty = y + c - (mFilter[0].length >> 1);
						// Out-of-image neighbours take the nearest edge pixel, so the weights still sum
						// to 1 and flat edges keep their colour.
						if ((tx < 0) || (tx >= width)) {
							tx = tx < 0 ? 0 : width - 1;
						}
						if ((ty < 0) || (ty >= height)) {
							ty = ty < 0 ? 0 : height - 1;
						}
						int posTemp = tx + ty * width;
						if ((posTemp < 0) || (posTemp >= inPixels.length)) {
							continue;
						}

						int dstColor = inPixels[posTemp];
						dstR += Color.red(dstColor) * mFilter[r][c];
						dstG += Color.green(dstColor) * mFilter[r][c];
						dstB += Color.blue(dstColor) * mFilter[r][c];
					}
				}

				result[pos] = Color.rgb((int) Math.min(255, Math.max(0, dstR)), (int) Math.min(255, Math.max(0, dstG)), (int) Math.min(255, Math.max(0, dstB)));

				pos++;
			}
		}

		return result;
	}
}
