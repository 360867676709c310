/*
 * Box blur filter. Each iteration blurs the rows of the pixel array into a transposed buffer, then
 * blurs that buffer's rows (the original columns) back into the input. Two calls therefore give a
 * horizontal and then a vertical blur in the normal layout. The input array is overwritten and
 * returned.
 */
package com.obtevia.core.tool.filter;

import android.graphics.Color;

import com.obtevia.core.DrawingCanvasView;
import com.obtevia.util.Utils;

public class BlurFilter extends ImageFilter {

	public static final int ID = 3;
	
	/**
	 * Number of horizontal-plus-vertical pass pairs; each pair blurs the result of the one before.
	 */
	private int mInterations = 2;
	protected int mHRadius = 3;
	protected int mVRadius = 3;
	
	public BlurFilter(DrawingCanvasView.LongOperationCallback longOperationCallback) {
		super(longOperationCallback);
	}

	@Override
	protected int[] filter(int[] pixels, int width, int height) {
		int[] newPixels = new int[width * height];
	    
	    for (int i = 0; i < mInterations; i++) {
	        blur(pixels, newPixels, width, height, mHRadius);
	        // Width and height are swapped because newPixels holds the picture transposed.
	        blur(newPixels, pixels, height, width, mVRadius);
	    }
	    
	    return pixels;
	}
	
	/**
	 * Box-blurs each row of {@code in} and writes the result transposed into {@code out}.
	 */
	public static void blur(int[] in, int[] out, int width, int height, int radius) {
	    int widthMinus1 = width - 1;
	    // The window spans radius pixels on each side plus the centre. divide maps a channel sum
	    // to its mean by lookup: with radius 3 the size is 7, so a sum of 700 gives 100.
	    int tableSize = 2 * radius + 1;
	    int[] divide = new int[256 * tableSize];

	    for (int i = 0; i < 256 * tableSize; i++)
	    	divide[i] = i / tableSize;

	    int inIndex = 0;

	    for (int y = 0; y < height; y++) {
	        int outIndex = y;
	        int ta = 0, tr = 0, tg = 0, tb = 0;

	        // Seeds the sums with the window centred on x = 0. Positions past the row ends are
	        // clamped, so the edge pixels count repeatedly.
	        for (int i = -radius; i <= radius; i++) {
	            int rgb = in[inIndex + clamp(i, 0, width - 1)];
	            ta += Color.alpha(rgb);
	            tr += Color.red(rgb);
	            tg += Color.green(rgb);
	            tb += Color.blue(rgb);
	        }

	        for (int x = 0; x < width; x++) {
	        	// outIndex starts at y and grows by height, so pixel (x, y) lands at x * height +
	        	// y, which is transposed.
	        	out[outIndex] = Color.argb(Math.min(255, divide[ta]), Math.min(255, divide[tr]),
	        			Math.min(255, divide[tg]), Math.min(255, divide[tb]));

	            // Slides the window one pixel by adding the clamped entering pixel and subtracting
	            // the clamped leaving one, so each output costs the same whatever the radius.
	            int enteringX = x + radius + 1;
	            if (enteringX > widthMinus1)
	                enteringX = widthMinus1;
	            int leavingX = x - radius;
	            if (leavingX < 0)
	                leavingX = 0;
	            int enteringRgb = in[inIndex + enteringX];
	            int leavingRgb = in[inIndex + leavingX];

	            ta += ((enteringRgb >> 24) & 0xff) - ((leavingRgb >> 24) & 0xff);
	            tr += (((enteringRgb & 0xff0000) - (leavingRgb & 0xff0000)) >> 16);
	            tg += (((enteringRgb & 0xff00) - (leavingRgb & 0xff00)) >> 8);
	            tb += (enteringRgb & 0xff) - (leavingRgb & 0xff);
	            outIndex += height;
	        }
	        inIndex += width;
	    }
	}

	public static float clamp(float x, float min, float max) {
	    return (x < min) ? min : (x > max) ? max : x;
	}

	public static int clamp(int x, int min, int max) {
	    return (x < min) ? min : (x > max) ? max : x;
	}
	
	@Override
	public String getIcon() {
		return "" + Utils.getDrawableResId("filter_blur_icon");
	}
	
	@Override
	public int getId() {
		return ID;
	}

}
