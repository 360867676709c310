package com.obtevia.core.tool.filter;

import android.graphics.Color;

import com.obtevia.core.DrawingCanvasView;
import com.obtevia.core.tool.filter.utils.Function2D;
import com.obtevia.util.Utils;

/**
 * Paints the picture as dots: every grid cell holds one point, placed at random within it, and a
 * pixel takes the colour under its nearest point. Pixels outside every dot become white.
 */
public class PointillizeFilter extends ImageFilter implements Function2D {
	public static final int ID = 9;

	private static final int CELL_SIZE = 12;
	private static final float DOT_RADIUS = CELL_SIZE * 0.6f;

	/** The nearest point found by the last evaluate call. */
	private int mNearestX, mNearestY;

	public PointillizeFilter(DrawingCanvasView.LongOperationCallback longOperationCallback) {
		super(longOperationCallback);
	}

	@Override
	protected int[] filter(int[] pixels, int width, int height) {
		int[] result = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				float distance = evaluate(x, y);
				int nx = Math.min(width - 1, Math.max(0, mNearestX));
				int ny = Math.min(height - 1, Math.max(0, mNearestY));
				result[y * width + x] = distance <= DOT_RADIUS ? pixels[ny * width + nx] : Color.WHITE;
			}
		}
		return result;
	}

	/**
	 * Returns the distance from (x, y) to the nearest cell point, looking at the pixel's cell and
	 * its eight neighbours.
	 */
	@Override
	public float evaluate(float x, float y) {
		int cellX = (int) (x / CELL_SIZE);
		int cellY = (int) (y / CELL_SIZE);
		float best = Float.MAX_VALUE;
		for (int j = cellY - 1; j <= cellY + 1; j++) {
			for (int i = cellX - 1; i <= cellX + 1; i++) {
				int hash = (i * 73856093) ^ (j * 19349663);
				int px = i * CELL_SIZE + (hash & 0xff) % CELL_SIZE;
				int py = j * CELL_SIZE + ((hash >> 8) & 0xff) % CELL_SIZE;
				float d = (float) Math.hypot(px - x, py - y);
				if (d < best) {
					best = d;
					mNearestX = px;
					mNearestY = py;
				}
			}
		}
		return best;
	}

	@Override
	public String getIcon() {
		return "" + Utils.getDrawableResId("filter_pointilize_icon");
	}

	@Override
	public int getId() {
		return ID;
	}
}
