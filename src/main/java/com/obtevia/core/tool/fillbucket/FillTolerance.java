package com.obtevia.core.tool.fillbucket;

import android.graphics.Color;

/**
 * This class encapsulates a concept of color diversity that can be tolerated
 * during fill operation.
 */
public class FillTolerance {

	/**
	 * Constants to ease get use of convenient tolerance values:
	 * <b>SMALL</b> level holds least difference that likely will be substantial
	 * enough to draw difference between colors to humans.<br>
	 * <b>MEDIUM</b>a more generic variant of SMALL value. <br>
	 * <b>WIDE</b>represents quite a valuable tolerance: offers
	 * possibility of broad
	 * colour spectrum.
	 */
	public static final int[] SMALL = {15, 15, 15};
	/**
	 * Limits for red, green and blue, each compared as an absolute difference on the 0-255 scale.
	 */
	public static final int[] MEDIUM = {65, 65, 65};
	public static final int[] WIDE = {95, 95, 95};
	
	/**
	 * Default tolerance level to be used when none is specified.
	 */
	public static final int[] DEFAULT = MEDIUM;
	
	/**
	 * An array to keep tolerance level for RGB channels separately. <p>
	 * The more the value, the more diverse colours will be selected.
	 */
	private int[] mToleranceLevel = DEFAULT;
	
	/**
	 * Starts with DEFAULT, which is the MEDIUM array itself and not a copy.
	 */
	public FillTolerance() {
	}
	
	public FillTolerance(int redChannelTolerance, int greenChannelTolerance,
			int blueChannelTolerance) {
		setLevel(redChannelTolerance, greenChannelTolerance, blueChannelTolerance);
	}
	
	public FillTolerance(int[] toleranceLevel) {
		// Keeps the caller's array, not a copy.
		mToleranceLevel = toleranceLevel;
	}
	
	public void setLevel(int redChannelTolerance, int greenChannelTolerance,
			int blueChannelTolerance) {
		// A new array, so the shared presets are never written.
		mToleranceLevel = new int[3];
		mToleranceLevel[0] = redChannelTolerance;
		mToleranceLevel[1] = greenChannelTolerance;
		mToleranceLevel[2] = blueChannelTolerance;
	}
	
	public void setLevel(int[] toleranceLevel) {
		// Keeps the caller's array, not a copy.
		mToleranceLevel = toleranceLevel;
	}
	
	public int[] getLevel() {
		return mToleranceLevel;
	}
	
	/**
	 * Check if the distance between two colors (RGB channels) falls within fill
	 * tolerance.
	 * @param leftColor the color checked against.
	 * @param rightColor the color against which it is checked.
	 * @return true <code>leftColor</code>'s difference with <code>rightColor</code>
	 * falls within predefined tolerance level.
	 */
	public boolean isWithinLevel(final int leftColor, final int rightColor) {
		// All three channels must pass, bounds are inclusive and alpha is ignored. With MEDIUM,
		// red 100 against 160 differs by 60 and passes, while 100 against 170 differs by 70 and
		// fails.
		return Math.abs(Color.red(leftColor) - Color.red(rightColor)) <= mToleranceLevel[0] &&
		(Math.abs(Color.green(leftColor) - Color.green(rightColor)) <= mToleranceLevel[1]) &&
		(Math.abs(Color.blue(leftColor) - Color.blue(rightColor)) <= mToleranceLevel[2]);
	}
	
	/**
	 * Ids 0, 1 and 2 give SMALL, MEDIUM and WIDE. Any other id gives DEFAULT.
	 */
	public static int[] fromLevelId(int levelId) {
		switch (levelId) {
		case 0:
			return SMALL;
		case 1:
			return MEDIUM;
		case 2:
			return WIDE;
		default:
			return DEFAULT;
		}
	}
}
