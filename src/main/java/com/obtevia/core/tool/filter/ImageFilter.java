package com.obtevia.core.tool.filter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.obtevia.core.DrawingCanvasView;
import com.obtevia.modules.Item;
import com.obtevia.util.Logger;
import com.obtevia.util.Utils;

/**
 * Base class for CPU image filters. Subclasses implement
 * {@code filter(int[] pixels, int width, int height)}, which works on the
 * bitmap's pixel data.
 */
public abstract class ImageFilter extends Item {

	public static final int ID = -1;

	public interface FilterFinishCallback {
		void onFiltered(Bitmap bitmap);
	}
	
	/** 
	 * Used to fire a callback on UI thread when asynchronous filter is finished.
	 */
	private Handler mUIHandler = new Handler(Looper.getMainLooper());

	private DrawingCanvasView.LongOperationCallback mLongOperationCallback;
	
	/**
	 * mIsBusy guards the synchronous filter(Bitmap). mIsBusyAsync stays set from filterAsync until
	 * its UI-thread callback has run.
	 */
	private boolean mIsBusy;

	private boolean mIsBusyAsync;

	private int[] mPixels;

	public ImageFilter(DrawingCanvasView.LongOperationCallback longOperationCallback) {
		mLongOperationCallback = longOperationCallback;
	}
	
	public boolean isBusy() {
		return mIsBusy || mIsBusyAsync;
	}
	
	/**
	 * Runs filter(Bitmap) on a new thread and delivers the result on the main thread. A call made
	 * while busy is dropped without invoking the callback.
	 */
	public void filterAsync(final Bitmap bitmap, final FilterFinishCallback filterFinicsCallback) {
		// skip method call if filter is running filter() in background
		if (isBusy()) {
			Logger.d(this, "Filter is busy. Skipping the command");
			return;
		} else {
			mIsBusyAsync = true;
			if (mLongOperationCallback != null) {
				mLongOperationCallback.onLongOperationStarted(9);
			}
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				// filter the bitmap, this will take some time
				final Bitmap bmp = filter(bitmap);
				
				// fire callback on UI thread
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (filterFinicsCallback != null) {
								filterFinicsCallback.onFiltered(bmp);
							}
							if (mLongOperationCallback != null) {
								mLongOperationCallback.onLongOperationFinished(9);
							}
							
						} finally {
							// Cleared in finally so a throwing callback does not block every later
							// filter.
							mIsBusyAsync = false;
						}
					}
				});
				
			}
		}).start();
	}
	
	private void prepare(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// ensure there is a single instance of pixel data
		int len = width * height;
		// Reallocated only when the pixel count changes, so bitmaps of equal size reuse the
		// buffer.
		if (mPixels == null || len != mPixels.length) {
			mPixels = new int[len];
		}
	}

	public Bitmap filter(Bitmap bitmap) {
		if (mIsBusy) {
			Logger.d(this, "Filter is busy. Skipping the command");
			// A busy filter returns the bitmap untouched.
			return bitmap;
		} else {
			mIsBusy = true;
		}
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// The bitmap must be mutable for setPixels. An OutOfMemoryError raised before setPixels is
		// only logged and leaves the bitmap unchanged.
		try {
			prepare(bitmap);
			bitmap.getPixels(mPixels, 0, width, 0, 0, width, height);
			// The subclass may return its input or another array of the same length. The result
			// replaces mPixels and is reused on the next call.
			mPixels = filter(mPixels, width, height);
			bitmap.setPixels(mPixels, 0, width, 0, 0, width, height);
			
		} catch (OutOfMemoryError e) {
			Logger.e(this, e);
		}

		System.gc();
		
		mIsBusy = false;
		return bitmap;
	}

	protected abstract int[] filter(int[] pixels, int width, int height);

	@Override
	public String getIcon() {
		return "" + Utils.getDrawableResId("filter_icon");
	}

	@Override
	public String getImage() {
		return getIcon();
	}
	
}
