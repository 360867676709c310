package com.obtevia.core.tool.filter;

import com.obtevia.core.DrawingCanvasView;
import com.obtevia.util.PixelUtils;
import com.obtevia.util.Utils;

public class GlowFilter extends GaussianFilter {

	public static final int ID = 8;
	
	private float amount = 0.5f;

	public GlowFilter(DrawingCanvasView.LongOperationCallback longOperationCallback) {
		super(2f, longOperationCallback);
	}
	
	/**
	 * Set the amount of the glow, between 0 and 1.
	 */
	public void setAmount(float amount) {
		this.amount = amount;
	}
	
	/**
	 * Get the amount of the glow, between 0 and 1.
	 * @return the amount of the glow
	 */
	public float getAmount() {
		return amount;
	}
	
	@Override
	protected int[] filter(int[] src, int width, int height) {
		int[] dst = new int[width * height];
		int[] original = src.clone();
		
		// The first pass writes a transposed result into dst, and the second writes the blurred
		// picture back into src in normal layout. With radius 0 both passes are skipped.
		if (radius > 0) {
			convolveAndTranspose(kernel, src, dst, width, height, alpha, alpha && premultiplyAlpha, true, CLAMP_EDGES);
			convolveAndTranspose(kernel, dst, src, height, width, alpha, true, alpha && premultiplyAlpha, CLAMP_EDGES);
		}
		
		// With the default amount of 0.5, each src channel is multiplied by 2 before being added.
		float af = 4 * amount;
		
		int index = 0;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// The original pixel, to which the blurred one is added.
				int originalRgb = original[index];
				int r = (originalRgb >> 16) & 0xff;
				int g = (originalRgb >> 8) & 0xff;
				int b = originalRgb & 0xff;

				int blurredRgb = src[index];
				int blurredR = (blurredRgb >> 16) & 0xff;
				int blurredG = (blurredRgb >> 8) & 0xff;
				int blurredB = blurredRgb & 0xff;

				r = PixelUtils.clamp((int) (r + af * blurredR));
				g = PixelUtils.clamp((int) (g + af * blurredG));
				b = PixelUtils.clamp((int) (b + af * blurredB));
				// Alpha comes from the original pixel. The result overwrites src, which is returned.
				src[index] = (originalRgb & 0xff000000) | (r << 16) | (g << 8) | b;
				index++;
			}
		}
		return src;
	}
	
	@Override
	public String getIcon() {
		return "" + Utils.getDrawableResId("filter_glow_icon");
	}
	
	@Override
	public int getId() {
		return ID;
	}

}
