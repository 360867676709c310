package com.obtevia.core.tool.filter;

import com.obtevia.core.DrawingCanvasView;
import com.obtevia.util.Utils;

/**
 * Rings of water around the centre: each pixel inside the circle is read from a point moved
 * along its radius by a sine wave that fades towards the rim.
 */
public class WaterFilter extends ImageFilter {
	public static final int ID = 7;

	private static final float WAVELENGTH = 16f;
	private static final float AMPLITUDE = 10f;

	public WaterFilter(DrawingCanvasView.LongOperationCallback longOperationCallback) {
		super(longOperationCallback);
	}

	@Override
	protected int[] filter(int[] pixels, int width, int height) {
		int[] result = new int[width * height];
		float centreX = width / 2f;
		float centreY = height / 2f;
		float radius = Math.min(width, height) / 2f;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				float dx = x - centreX;
				float dy = y - centreY;
				float distance = (float) Math.sqrt(dx * dx + dy * dy);
				int srcX = x;
				int srcY = y;
				if (distance > 0 && distance < radius) {
					float amount = AMPLITUDE * (float) Math.sin(distance / WAVELENGTH * 2 * Math.PI)
							* (1 - distance / radius);
					srcX = Math.min(width - 1, Math.max(0, Math.round(x + dx / distance * amount)));
					srcY = Math.min(height - 1, Math.max(0, Math.round(y + dy / distance * amount)));
				}
				result[y * width + x] = pixels[srcY * width + srcX];
			}
		}
		return result;
	}

	@Override
	public String getIcon() {
		return "" + Utils.getDrawableResId("filter_water_icon");
	}

	@Override
	public int getId() {
		return ID;
	}
}
