package com.obtevia.core.tool.fillbucket;

/**
 * A {@code FloodFillRange} is an atomic part of a flood fill of a bitmap.
 * <p>
 * <b>IMPORTANT:</b> The range's left and right coordinates must be contained
 * in the image it fills. It's up to you whether to check yourself or merely
 * hope the algorithm inside {@linkplain FillBucket} is implemented correctly.
 */
public class FloodFillRange {
	/**
	 * Y-coordinate of the range.
	 */
	private int mY;
	
	/**
	 * Left boundary of the range.
	 */
	private int mLeft;
	
	/**
	 * Right boundary of the range.
	 */
	private int mRight;
	
	/**
	 * Class constructor. Creates new instance of the range with
	 * coordinates set to (0, 0, 0)
	 */
	public FloodFillRange() {
	}
	
	/**
	 * Class constructor to create a new instance of a range with
	 * the coordinates set to the provided values.
	 * @param left left boundary of the range.
	 * @param right right boundary of the range.
	 * @param y y-coordinate of the range.
	 */
	public FloodFillRange(int left, int right, int y) {
		// Both bounds are inclusive because FillBucket visits every x from left to right. When
		// left == right the range is a one-pixel run.
		mLeft = left;
		mRight = right;
		mY = y;
	}
	
	/**
	 * @return range Y-coordinate
	 */
	public int getY() {
		return mY;
	}

	/**
	 * @return range left boundary
	 */
	public int getLeft() {
		return mLeft;
	}

	/**
	 * @return range right boundary
	 */
	public int getRight() {
		return mRight;
	}
	
	/**
	 * Return a string representation of the range's coordinates
	 * for logging purposes.
	 * @return range coordinates as <i>l/r/y=</i>
	 */
	@Override
	public String toString() {
		// A range from 3 to 10 on row 5 prints "l/r/y = 3/10/5".
		return "l/r/y = " + mLeft + "/" + mRight + "/" + mY;
	}
}
