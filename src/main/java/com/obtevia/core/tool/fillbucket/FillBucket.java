package com.obtevia.core.tool.fillbucket;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obtevia.core.tool.draw.BaseDrawingTool;
import com.obtevia.core.tool.draw.DrawingTool;
import com.obtevia.shared.SharedResources;
import com.obtevia.util.Logger;
import com.obtevia.util.PixelUtils;

import java.util.Arrays;

/**
 * Scanline flood fill: pixels are copied into an int array and filled there one row run at a time.
 * The result is written back to the bitmap in a single setPixels call.
 */
public class FillBucket extends DrawingTool {
	
	private static final String TAG = FillBucket.class.getSimpleName();

	/**
	 * This array and mBitmapBits belong to this FillBucket. Both are sized by its most recent
	 * setBitmap call.
	 */
	protected boolean[] mPixelsChecked;
	private int[] mBitmapBits;
	protected byte[] mByteFillColor;

	/** 
	 * Used to fire a callback on UI thread when asynchronous fill is finished.
	 */
	private Handler mUIHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Color value to fill bitmap with.
	 */
	private int mFillColor = Color.GREEN;
	
	/**
	 * Coordinates of on-bitmap point where fill started.
	 */
	protected Point mStartPoint;
	
	/**
	 * Color of a pixel used to start fill with.
	 */
	protected int mStartColor;
	
	/**
	 * Set to <code>true</code> when running an asynchronous fill to prevent
	 * running a new one before the current one finishes.
	 */
	private boolean mIsFillingAsync;

	/**
	 * Set to <code>true</code> when {@linkplain FillBucket#fill(Point, Paint)}
	 * is running.
	 */
	private boolean mIsFilling;
	
	/**
	 * Dimensions of an image to perform fill on.
	 */
	private int mBitmapWidth, mBitmapHeight;
	
	/**
	 * The image to perform fill on.
	 */
	private Bitmap mBitmap;
	
	/**
	 * The algorithm requires a queue of ranges to be processed.
	 */
	private FloodFillQueue mRangesQueue;
	
	/**
	 * The level of pixel "similarity" threshold.
	 */
	private FillTolerance mToleranceLevel = new FillTolerance();
	
	/**
	 * Creates a new <code>FillBucket</code> without binding it to any image
	 * to perform fill on (<b>call
	 * {@linkplain FillBucket#setBitmap(Bitmap)} to do that!</b>).
	 */
	public FillBucket() {
	}
	
	/**
	 * Convenience constructor that binds <code>FillBucket</code> to a particular
	 * image.
	 * @param bitmap the image to perform fill on.
	 * @see {@linkplain FillBucket#FillBucket()}
	 */
	public FillBucket(Bitmap bitmap) {
		this();
		setBitmap(bitmap);
	}
	
	/**
	 * Checks if <code>FillBucket</code> is currently in the process of filling
	 * a bitmap.
	 * @return <code>true</code> if it is currently filling an image,
	 * <code>false</code> otherwise.
	 */
	public boolean isFilling() {
		return mIsFilling;
	}
	
	/**
	 * Runs an asynchronous fill operation: simply runs {@linkplain FillBucket#fill(Point, Paint)}
	 * in a new background thread. Fires a callback when fill is finished. <p>
	 * More specifically, {@code onFillFinishCallback} will be run on UI thread,
	 * so it's safe to perform operations that modify UI here. {@linkplain FillBucket#fill(Point, Paint)}
	 * though is run in a new background thread and thus is unable to touch UI.
	 * @param startingPoint the point to perform fill from.
	 * @param paint the paint to fill with.
	 * @param onFillFinishCallback an instance of {@linkplain Runnable} to run
	 * when the asynchronous operation is finished.
	 * @see {@linkplain FillBucket#fill(Point, Paint)}
	 */
	public void fillAsync(final Point startingPoint, final Paint paint,
			final Runnable onFillFinishCallback) {
		// skip method call if FillBucket is running fill() in background
		Logger.d(this, "fillAsync: mIsFilling = " + mIsFilling
				+ ", mIsFillingAsync = " + mIsFillingAsync);
		// Refuses while a synchronous or asynchronous fill is running. The async flag is cleared
		// only on the UI thread after the callback has run, so a second fillAsync is refused until
		// then.
		if (mIsFilling || mIsFillingAsync) {
			Logger.d(this, "fillbucket is busy. Skipping the command");
			return;
		}

		mIsFillingAsync = true;
		new Thread() {
			public void run() {
				try {
					// fill the bitmap, this will take some time
					fill(startingPoint, paint);
				} finally {
					// fire callback on UI thread, after a failed fill too, so the bucket is freed
					mUIHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								onFillFinishCallback.run();
							} finally {
								// Cleared in finally so an exception from the callback does not
								// leave the bucket refusing every later async fill.
								mIsFillingAsync = false;
							}
						}
					});
				}
			}
		}.start();
	}
	
	/**
	 * This method performs a simple non-recursive flood-fill operation
	 * on the image specified with {@linkplain FillBucket#setBitmap(Bitmap)}
	 * (must call it!). <p>
	 * <b>IMPORTANT:</b> this method is memory-efficient but may be slow. Use
	 * it to fill small areas in the background thread, use
	 * {@linkplain FillBucket#fillAsync(Point, Paint, Runnable)} instead,
	 * this way you'll have a callback fired when the operation is complete <p>
	 * This method is executed synchronously and will prevent any other thread
	 * from starting an async fill until it returns.
	 * @param startingPoint point to run fill from.
	 * @param paint object whose color is used to fill the image.
	 */
	public void fill(final Point startingPoint, final Paint paint) {
		// prevent more than 1 fill operation
		if (mIsFilling) {
			Logger.d(this, "fillbucket is busy. Skipping the command");
			return;
		} else {
			mIsFilling = true;
		}

		try {
			// start measuring runtime
			long timeStart = System.currentTimeMillis();

			// initialize fill bucket object
			prepare();
		
			// prepare() must run before this line because it re-reads the bitmap, and the start colour
			// has to come from that fresh copy.
			mFillColor = paint.getColor();
			mStartPoint = startingPoint;
			// Tolerance is always measured against this start colour, not against the neighbouring
			// pixel, so a gradient stops once it drifts past the threshold.
			mStartColor = mBitmapBits[pointToRawId(startingPoint)];
		
			// initialize queue of pixel ranges to process
			mRangesQueue = new FloodFillQueue(
					// initial capacity estimate; the queue grows when needed
					(mBitmapWidth + mBitmapHeight) / 2 * 5);
			// The seed row is filled and queued first. For an 800x600 bitmap the queue starts with
			// (800 + 600) / 2 * 5 = 3500 slots.
			linearFill(startingPoint.x, startingPoint.y);
		
			/*
			 * Take ranges from the queue until none are left.
			 * Each range is a FloodFillRange with properties y, left, right.
			 * So, the basic flow is:
			 * 1. Dequeue the range.
			 * 2. Check the pixels bounded by left to right in the lines above and below.
			 * 3. Fill every matching line segment found there, which enqueues it as a new range.
			 */
			while (!mRangesQueue.isEmpty()) {
				FloodFillRange range = mRangesQueue.dequeue();
			
				// upPxIdx is negative on the top row and downPxIdx runs past the end on the bottom
				// row. The range.getY() bounds tests in the loop must stay ahead of the array reads.
				int downPxIdx = (mBitmapWidth * (range.getY() + 1)) + range.getLeft();
				int upPxIdx = (mBitmapWidth * (range.getY() - 1)) + range.getLeft();
				int upY = range.getY() - 1;
				int downY = range.getY() + 1;
			
				// Bounds are inclusive. Once linearFill covers a stretch, those pixels are marked
				// checked, so later values of i inside that stretch skip it.
				for (int i = range.getLeft(); i <= range.getRight(); i++) {
					// start checking the upper area
					if (range.getY() > 0 && !mPixelsChecked[upPxIdx] &&
							checkPixelColorTolerance(upPxIdx)) {
						linearFill(i, upY);
					}
				
					// start checking the lower area
					if (range.getY() < (mBitmapHeight - 1) && !mPixelsChecked[downPxIdx] &&
							checkPixelColorTolerance(downPxIdx)) {
						linearFill(i, downY);
					}
				
					// advance one pixel further
					downPxIdx++;
					upPxIdx++;
				}
			}
			// The bitmap must be mutable for setPixels.
			mBitmap.setPixels(mBitmapBits, 0, mBitmapWidth, 0, 0, mBitmapWidth, mBitmapHeight);
		
			// log runtime
			float delta = System.currentTimeMillis() - timeStart;
			Log.d(TAG, "time to fill: " + delta / 1000.f + " sec.");
		} finally {
			// Cleared on a failed fill too, so later fills are not refused.
			mIsFilling = false;
		}
	}
	
	/**
	 * Fill cannot start without getting bitmap data and creating internal
	 * data structures used by the fill algorithm. Namely there is an array of
	 * {@code boolean} values, each corresponding to a cell in a bitmap, holding
	 * information of whether this cell is checked (filled) or not. Also every
	 * element of this array is initialized with {@code false}, it's
	 * necessary for every time you want to get a fresh image, otherwise it will
	 * be considered to have every single pixel filled already.
	 */
	private void prepare() {
	    // Re-read on every fill so edits made to the bitmap between fills are seen. Clearing the
	    // flags lets every pixel be visited again.
	    mBitmap.getPixels(mBitmapBits, 0, mBitmapWidth, 0, 0, mBitmapWidth, mBitmapHeight);
		Arrays.fill(mPixelsChecked, false);
	}
	
	public void setToleranceLevel(int redChannelTolerance, int greenChannelTolerance,
			int blueChannelTolerance) {
		mToleranceLevel.setLevel(redChannelTolerance, greenChannelTolerance, blueChannelTolerance);
	}
	
	public void setToleranceLevel(int[] toleranceLevel) {
		mToleranceLevel.setLevel(toleranceLevel);
	}
	
	/**
	 * Fills the horizontal run through (x, y) of unchecked pixels within tolerance, then queues it
	 * as one range. The caller has already tested (x, y) itself.
	 */
	private void linearFill(final int x, final int y) { 
		int leftStart = x, rightStart = x, pxIdx = pointToRawId(x, y); 
		/**
		 * Move to the left of currently processed point, filling colour
		 * and checking if the corresponding pixel fits colour tolerance level
		 * and if we reached an edge of a figure we are filling.
		 */
		do {
			// Marking pixels checked is what ends the fill. A filled pixel can still match the
			// start colour, for example when the fill colour is within tolerance of it, and
			// without the flag it would be filled and queued again endlessly.
			mBitmapBits[pxIdx] = getFillColor(leftStart, y);
			mPixelsChecked[pxIdx] = true;
			// move to the next pixel
			leftStart--;
			// pxIdx can reach -1 here. The leftStart >= 0 test runs first in the loop condition,
			// so that index is never read.
			pxIdx--;
			// exit the loop if we've reached the left edge of bitmap
			// or the current pixel doesn't fit colour tolerance
		} while ((leftStart >= 0 && !mPixelsChecked[pxIdx] && checkPixelColorTolerance(pxIdx)));
		
		// revert to correct left starting point of the range
		leftStart++; 
		// The right-hand loop writes the start pixel a second time, which changes nothing.
		pxIdx = pointToRawId(x, y);
		
		/**
		 * Move to the right of currently processed point, filling colour
		 * and checking if the corresponding pixel fits colour tolerance level
		 * and if we reached an edge of a figure we are filling.
		 */
		do {
			mBitmapBits[pxIdx] = getFillColor(rightStart, y);
			mPixelsChecked[pxIdx] = true;
			// move to the next pixel
			rightStart++;
			// At the row end pxIdx points into the next row. The rightStart < mBitmapWidth test
			// stops the loop before that pixel is read.
			pxIdx++;
			// exit the loop if we've reached the right edge of bitmap
			// or the current pixel doesn't fit colour tolerance
		} while (rightStart < mBitmapWidth && !mPixelsChecked[pxIdx] && checkPixelColorTolerance(pxIdx));
		
		// revert to correct right starting point of the range
		rightStart--; 
		
		// write the FloodFill range to the queue
		FloodFillRange range = new FloodFillRange(leftStart, rightStart, y);
		// leftStart and rightStart are now the inclusive ends of the filled run.
		mRangesQueue.enqueue(range);
	}
	
	private int getFillColor(int x, int y) {
		// The colour cycles with distance from the start point and repeats every 200 pixels. At
		// distance 300, 300 / 200 = 1.5, so the fraction 0.5 goes to colorInterpolate.
		if (mFillColor == SharedResources.COLOR_RAINBOW) {
			// rainbow: colour based on distance counted from starting point
			int deltaX = (mStartPoint.x - x), deltaY = (mStartPoint.y - y);
			int distanceSqrd = deltaX * deltaX + deltaY * deltaY;
			
			double step = 200.0;
			double rainbowLevel = Math.sqrt(distanceSqrd) / step;
			float adjustedRainbowLevel = (float) (rainbowLevel - (int) rainbowLevel);
			
			return PixelUtils.colorInterpolate(adjustedRainbowLevel,
					SharedResources.rainbow_colors);
		} else {
			return mFillColor;
		}
	}
	
	private int pointToRawId(Point p) {
		// Row-major index. The point must lie inside the bitmap or the array read throws.
		return mBitmapWidth * p.y + p.x;
	}

	private int pointToRawId(int x, int y) {
		return mBitmapWidth * y + x;
	}
	
	private boolean checkPixelColorTolerance(int rawId) {
		return mToleranceLevel.isWithinLevel(mBitmapBits[rawId], mStartColor);
	}
	
	@Override
	public BaseDrawingTool.DrawingToolType getType() {
		return BaseDrawingTool.DrawingToolType.FILL_BUCKET;
	}
	
	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		mBitmapWidth = mBitmap.getWidth();
		mBitmapHeight = mBitmap.getHeight();
		
		// For 800x600, len is 480000. The arrays are reallocated only when the pixel count
		// changes, so 800x600 and 600x800 share buffers; indexing always uses the current width.
		int len = mBitmapWidth * mBitmapHeight;
		
		// ensure there is a single instance of pixel data & pixel-checked array
		// pixel data is re-read every time fill() is called
		if (mBitmapBits == null || len != mBitmapBits.length) {
			mBitmapBits = new int[len];
			mPixelsChecked = new boolean[mBitmapBits.length];
		}
	}
	
}
