/*
 * An Item whose color is decoded from its info string; equality, hashing and ordering use that
 * color alone, and compareTo returns 0 whenever either color is the rainbow value.
 */
package com.obtevia.modules;

import android.graphics.Color;

import com.obtevia.shared.SharedResources;
import com.obtevia.util.Logger;

public class ItemWithColor extends Item implements Comparable<ItemWithColor> {

	public ItemWithColor() {
	}

	public ItemWithColor(int id, String cat, String image, String info,
			String icon) {
		super(id, cat, image, info, icon);
	}

	/**
	 * Reads info as red-green-blue with optional alpha: "255-0-0" gives opaque red and
	 * "255-0-0-128" gives alpha 128. With fewer than three parts the whole string is parsed as one
	 * integer, so "10-20" fails. Any exception, including null info, is logged and black is
	 * returned.
	 */
	public int getColor() {
		int color = Color.BLACK;
		try {
			String[] arr = getInfo().split("-");
			if (arr.length > 2) {
				int red = Integer.parseInt(arr[0]);
				int green = Integer.parseInt(arr[1]);
				int blue = Integer.parseInt(arr[2]);

				int alpha = 255;
				if (arr.length > 3) {
					alpha = Integer.parseInt(arr[3]);
				}
				color = Color.argb(alpha, red, green, blue);
			} else {
				color = Integer.parseInt(getInfo());
			}
		} catch (Exception e) {
			Logger.e(getClass(), e);
		}

		return color;
	}

	@Override
	public int compareTo(ItemWithColor other) {
		int result = 0;
		if (getColor() == SharedResources.COLOR_RAINBOW || other.getColor() == SharedResources.COLOR_RAINBOW) {
		} else {
			int lhs = colorSortKey(getColor());
			int rhs = colorSortKey(other.getColor());

			if (lhs < rhs) {
				result = -1;
			} else if (lhs == rhs) {
			} else {
				result = 1;
			}
		}
		return result;
	}

	/**
	 * Hue (0-360) times 5, plus saturation times 2, plus value, truncated: pure red gives 3 and
	 * pure blue 1203, so hue dominates the order.
	 */
	private int colorSortKey(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		return (int) (hsv[0] * 5 + hsv[1] * 2 + hsv[2]);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + getColor();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ItemWithColor other = (ItemWithColor) obj;
		if (getColor() != other.getColor())
			return false;
		return true;
	}

}
