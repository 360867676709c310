/*
 * Holds a filter matrix with its width and height and normalizes the weights when it is built.
 */
package com.obtevia.core.tool.filter;

public class Kernel {

	private float[] mFilterMatrix;
	private int mWidth;
	private int mHeight;

	public Kernel(int width, int height, float[] filterMatrix) {
		mFilterMatrix = filterMatrix;
		mWidth = width;
		mHeight = height;
		normalize();
	}

	/**
	 * Scales the matrix so its values sum to 1, unless the sum is 0 or already 1.
	 */
	public void normalize() {
		float sum = 0;
		for (int i = 0; i < mFilterMatrix.length; i++) {
			sum += mFilterMatrix[i];
		}
		// A zero sum is left as is to avoid dividing by zero. The caller's array is scaled in
		// place; for example, {1, 2, 1} becomes {0.25, 0.5, 0.25}.
		if (sum != 1 && sum != 0) {
			for (int i = 0; i < mFilterMatrix.length; i++) {
				mFilterMatrix[i] /= sum;
			}
		}
	}

	public float[] getKernelData() {
		return mFilterMatrix;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

}
