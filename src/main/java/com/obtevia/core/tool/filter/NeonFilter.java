/*
 * Turns an image into a neon edge map: pixel luminances feed a 3x3 Sobel-style gradient, and its
 * clamped strength picks a colour from a 256-entry gray ramp in which one randomly chosen channel
 * is inverted above level 127. The table is built first, then the luminance grid, then the edge
 * pass, which overwrites the input array and returns it.
 */
package com.obtevia.core.tool.filter;

import android.graphics.Color;

import com.obtevia.core.DrawingCanvasView;
import com.obtevia.util.Utils;

public class NeonFilter
	extends ImageFilter {
	public static final int ID = 6;

	@Override
	public String getIcon() {
		return "" + Utils.getDrawableResId("filter_neon_icon");
	}

	@Override
	public int getId() {
		return ID;
	}

	public NeonFilter(DrawingCanvasView.LongOperationCallback longOpCallback) {
		super(longOpCallback);
	}

	@Override
	protected int[] filter(int[] inPixels, int width, int height) {
		boolean[][] ranges = null;
		boolean isIn = false;
		boolean useAreas = false;
		int[] output = new int[256];

		//Compose a gray map with one randomly chosen channel inverted in the highlights
		int choise = 1;
		// Below 0.33 keeps red, between 0.33 and 0.66 picks green, and above 0.66 picks blue.
		double rand = Math.random();
		if (rand > 0.33 && rand < 0.66) {
			choise = 2;
		} else if (rand > 0.66) {
			choise = 3;
		}
		for (int i = 255; i >= 0; i--) {
			int r = i;
			int g = i;
			int b = i;
			if (i > 127) {
				//make highlights colorful
				switch (choise) {
					case 1:
						r = 255 - i;
						break;
					case 2:
						g = 255 - i;
						break;
					case 3:
						b = 255 - i;
						break;
				}
			}
			// Stored reversed, so output[255 - v] is the colour for level v; with red chosen,
			// level 200 gives rgb(55, 200, 200).
			output[255 - i] = Color.rgb(r, g, b);
		}

		// Create a Java array for Sobel
		int SIZE = 3;
		int[][] m = new int[width][height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (!useAreas || ranges[x][y] == isIn) {
					int index = x + y * width;
					//extract the color channels
					int r = Color.red(inPixels[index]);
					int g = Color.green(inPixels[index]);
					int b = Color.blue(inPixels[index]);

					m[x][y] = luminance(r, g, b);
				}
			}
		}


		// The loop
		for (int y = SIZE / 2; y < height - SIZE / 2; y++) {
			// Only interior pixels change, so the one-pixel border keeps its input colour.
			for (int x = SIZE / 2; x < width - SIZE / 2; x++) {
				if (!useAreas || ranges[x][y] == isIn) {
					int x_sobel = (-1 * m[x - SIZE / 2][y - SIZE / 2]) + (1 * m[x - SIZE / 2][y - SIZE / 2 + 2]) +
								  (-2 * m[x - SIZE / 2 + 1][y - SIZE / 2]) + (2 * m[x - SIZE / 2 + 1][y - SIZE / 2 + 2]) +
								  (-1 * m[x - SIZE / 2 + 2][y - SIZE / 2]) + (1 * m[x - SIZE / 2 + 2][y - SIZE / 2 + 2]);

					int y_sobel = m[x - SIZE / 2][y - SIZE / 2] + 2 * m[x - SIZE / 2][y - SIZE / 2 + 1] + m[x - SIZE / 2][y - SIZE / 2 + 2] +
								  (-1 * m[x - SIZE / 2 + 2][y - SIZE / 2]) + (-2 * m[x - SIZE / 2 + 2][y - SIZE / 2 + 1]) + (-1 * m[x - SIZE / 2 + 2][y - SIZE / 2 + 2]);

					// Flat areas give 0 and so black; sums of 255 or more saturate to the
					// brightest tint.
					int pix_magnitude = truncate(Math.abs(x_sobel) + Math.abs(y_sobel));
					// Overwriting inPixels here is fine because the gradients read only the
					// luminance grid m.
					inPixels[y * width + x] = output[255 - pix_magnitude];
				}
			}
		}

		return inPixels;
	}

	private int truncate(int pix) {
		if (pix < 0) {
			return 0;
		}
		if (pix > 255) {
			return 255;
		}
		return pix;
	}

	private int luminance(int red, int green, int blue) {
		return (int) (((double) red) * .299 +
				      ((double) green) * .58 +
				      ((double) blue) * .11);
	}

}
