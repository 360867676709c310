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
				int rgb1 = original[index];
				int r1 = (rgb1 >> 16) & 0xff;
				int g1 = (rgb1 >> 8) & 0xff;
				int b1 = rgb1 & 0xff;

				int rgb2 = src[index];
				int r2 = (rgb2 >> 16) & 0xff;
				int g2 = (rgb2 >> 8) & 0xff;
				int b2 = rgb2 & 0xff;

				r1 = PixelUtils.clamp((int) (r1 + af * r2));
				g1 = PixelUtils.clamp((int) (g1 + af * g2));
				b1 = PixelUtils.clamp((int) (b1 + af * b2));
				// Alpha comes from the original pixel. The result overwrites src, which is returned.
				src[index] = (rgb1 & 0xff000000) | (r1 << 16) | (g1 << 8) | b1;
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
