package com.obtevia.core.tool.filter;

import com.obtevia.core.DrawingCanvasView;
import com.obtevia.util.PixelUtils;

/**
 * Separable Gaussian blur. Each pass convolves the rows with a one-dimensional kernel and writes
 * them transposed, so two passes blur both directions and restore the layout.
 */
public class GaussianFilter extends ImageFilter {

	/** Edge actions: pixels outside a row count as transparent black, or as the edge pixel. */
	public static final int ZERO_EDGES = 0;
	public static final int CLAMP_EDGES = 1;

	protected float radius;
	protected Kernel kernel;
	/** Whether alpha is blurred too; otherwise output pixels are opaque. */
	protected boolean alpha = true;
	/** Whether colours are weighted by their alpha while blurring. */
	protected boolean premultiplyAlpha = true;

	public GaussianFilter(float radius, DrawingCanvasView.LongOperationCallback longOperationCallback) {
		super(longOperationCallback);
		this.radius = radius;
		kernel = makeKernel(radius);
	}

	@Override
	protected int[] filter(int[] src, int width, int height) {
		int[] dst = new int[width * height];
		if (radius > 0) {
			convolveAndTranspose(kernel, src, dst, width, height, alpha, alpha && premultiplyAlpha, false, CLAMP_EDGES);
			convolveAndTranspose(kernel, dst, src, height, width, alpha, false, alpha && premultiplyAlpha, CLAMP_EDGES);
		}
		return src;
	}

	/**
	 * A normalized kernel of width 2 * ceil(radius) + 1 with sigma radius / 3.
	 */
	public static Kernel makeKernel(float radius) {
		int r = (int) Math.ceil(radius);
		int rows = r * 2 + 1;
		float[] matrix = new float[rows];
		float sigma = Math.max(radius / 3f, 0.0001f);
		for (int i = -r; i <= r; i++) {
			matrix[i + r] = (float) Math.exp(-(i * i) / (2f * sigma * sigma));
		}
		return new Kernel(rows, 1, matrix);
	}

	/**
	 * Convolves each row of in with the kernel and writes the result transposed into out, so
	 * pixel (x, y) lands at x * height + y. premultiply weights colours by alpha before the sum,
	 * unpremultiply divides them by the summed alpha afterwards.
	 */
	public static void convolveAndTranspose(Kernel kernel, int[] in, int[] out, int width, int height,
			boolean alpha, boolean premultiply, boolean unpremultiply, int edgeAction) {
		float[] matrix = kernel.getKernelData();
		int cols2 = matrix.length / 2;

		for (int y = 0; y < height; y++) {
			int ioffset = y * width;
			int outIndex = y;
			for (int x = 0; x < width; x++) {
				float a = 0, r = 0, g = 0, b = 0;
				for (int col = -cols2; col <= cols2; col++) {
					float f = matrix[cols2 + col];
					if (f == 0) {
						continue;
					}
					int ix = x + col;
					if (ix < 0 || ix >= width) {
						if (edgeAction != CLAMP_EDGES) {
							continue;
						}
						ix = ix < 0 ? 0 : width - 1;
					}
					int rgb = in[ioffset + ix];
					int pa = (rgb >>> 24) & 0xff;
					int pr = (rgb >> 16) & 0xff;
					int pg = (rgb >> 8) & 0xff;
					int pb = rgb & 0xff;
					if (premultiply) {
						float a255 = pa / 255f;
						pr *= a255;
						pg *= a255;
						pb *= a255;
					}
					a += f * pa;
					r += f * pr;
					g += f * pg;
					b += f * pb;
				}
				if (unpremultiply && a != 0 && a != 255) {
					float f = 255f / a;
					r *= f;
					g *= f;
					b *= f;
				}
				int ia = alpha ? PixelUtils.clamp((int) (a + 0.5f)) : 0xff;
				int ir = PixelUtils.clamp((int) (r + 0.5f));
				int ig = PixelUtils.clamp((int) (g + 0.5f));
				int ib = PixelUtils.clamp((int) (b + 0.5f));
				out[outIndex] = (ia << 24) | (ir << 16) | (ig << 8) | ib;
				outIndex += height;
			}
		}
	}
}
