package com.obtevia.util;

/**
 * Helpers for packed ARGB pixels.
 */
public class PixelUtils {

	/**
	 * Clamps a channel value to 0..255.
	 */
	public static int clamp(int c) {
		return c < 0 ? 0 : c > 255 ? 255 : c;
	}

	/**
	 * Walks the colours as an evenly spaced gradient: t = 0 gives the first, t = 1 the last, and
	 * values between mix the two neighbouring colours channel by channel.
	 */
	public static int colorInterpolate(float t, int[] colors) {
		float position = Math.max(0f, Math.min(1f, t)) * (colors.length - 1);
		int index = Math.min((int) position, colors.length - 2);
		if (index < 0) {
			return colors[0];
		}
		float f = position - index;
		int c1 = colors[index];
		int c2 = colors[index + 1];
		int result = 0;
		for (int shift = 0; shift < 32; shift += 8) {
			int a = (c1 >>> shift) & 0xff;
			int b = (c2 >>> shift) & 0xff;
			result |= clamp(Math.round(a + (b - a) * f)) << shift;
		}
		return result;
	}
}
