package com.obtevia.core.tool;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.obtevia.util.Logger;
import com.obtevia.util.Utils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a bitmap weakly in memory and its copy on disk. The path is "empty" for a null bitmap, and
 * null before the first save ends or after destroy().
 */
public class StoredBitmap implements Parcelable {

    public static final String EMPTY = "empty";
    protected static final String TAG = StoredBitmap.class
	    .getSimpleName();
    /**
     * Only the file path is parceled, so the unpacked object starts with no bitmap in memory and
     * loads from the file on demand.
     */
    public static final Creator<StoredBitmap> CREATOR = new Creator<StoredBitmap>() {

	@Override
	public StoredBitmap[] newArray(int size) {
	    return new StoredBitmap[size];
	}

	@Override
	public StoredBitmap createFromParcel(Parcel source) {
	    String bitmapPath = source.readString();
	    return new StoredBitmap(bitmapPath);
	}
    };

    /**
     * Lets say you have a StoredBitmap and want to get Bitmap from it. You
     * than call the get(). And if StoredBitmap resets the Bitmap in the
     * meantime - a null reference will be returned, because that's the way
     * java works.
     * 
     * There is a getBitmap(Callback) method which solves this issue.
     */
    private WeakReference<Bitmap> mBitmap = new WeakReference<Bitmap>(null);
    private String mBitmapPath;
    private boolean mIsSavingInProgress;
    private Thread mSavingThread;
    private Thread mFetchingThread;
    private Bitmap mInternalBmp;
    private final Object mLock = new Object();

    public StoredBitmap(Bitmap bitmap) {
	this(bitmap, false);
    }

    /**
     * When set, the in-memory copy is let go once written, so later reads come from disk. It is
     * not recycled, since a reader that got it during the save may still be drawing it.
     */
    public StoredBitmap(Bitmap bitmap, boolean shouldReleaseAfterCaching) {
	Callback callback = null;

	if (shouldReleaseAfterCaching) {
	    callback = new Callback() {
		@Override
		public void onBitmapReady(Bitmap bitmap) {
		    Logger.d(StoredBitmap.class, "StoredBitmap: onBitmapReady() bitmap = "
			    + bitmap);
		    mBitmap.clear();
		}
	    };
	}

	init(bitmap, callback);
    }

    public StoredBitmap(String bitmapPath) {
	mBitmapPath = bitmapPath;
    }

    private void init(Bitmap bitmap, Callback callback) {
	if (bitmap == null) {
	    mBitmapPath = EMPTY;
	} else {
	    try {
		// A copy lets the caller keep drawing on the original, and the copy is held only weakly
		// here. On OutOfMemoryError the path stays null, so isEmpty() is true and isCached()
		// false.
		mBitmap = new WeakReference<Bitmap>(bitmap.copy(bitmap.getConfig(), true));
		saveToDiskAsync(mBitmap.get(), callback);
	    } catch (OutOfMemoryError e) {
		Logger.e(this, e);
		System.gc();
	    }
	}
    }

    public boolean isLoaded() {
	return mBitmap.get() != null;
    }

    private void saveToDiskAsync(final Bitmap bitmap, final Callback callback) {
	Logger.d(this, "saveToDiskAsync: bitmap = " + bitmap);

	// Set before the thread starts so fetch and getBitmapPath() can join it rather than read a
	// null path.
	mIsSavingInProgress = true;
	mSavingThread = new Thread() {
	    public void run() {
		mBitmapPath = Utils.saveBitmapToFile(bitmap);
		Logger.d(StoredBitmap.this,
			"saveToDiskAsync: mBitmapPath = " + mBitmapPath);
		mIsSavingInProgress = false;

		if (callback != null) {
		    callback.onBitmapReady(bitmap);
		}
	    };
	};
	mSavingThread.start();
    }

    private void fetchFromDiskAsync(final Callback callback) {
	mFetchingThread = new Thread() {
	    @Override
	    public void run() {
		Logger.d(StoredBitmap.this,
			"fetchFromDiskAsync: mIsSavingInProgress = "
				+ mIsSavingInProgress + ", mBitmapPath = "
				+ mBitmapPath);

		if (mIsSavingInProgress) {
		    try {
			mSavingThread.join();
		    } catch (InterruptedException e) {
			Log.e(TAG, "stack: ", e);
		    }
		}

		Logger.d(StoredBitmap.this,
			"fetchFromDiskAsync: loadingBitmap, mBitmapPath = "
				+ mBitmapPath);
		Bitmap internalBitmap = Utils.loadBitmapFromFile(mBitmapPath);
		Logger.d(StoredBitmap.this,
			"fetchFromDiskAsync: internalBitmap = "
				+ internalBitmap);

		mBitmap = new WeakReference<Bitmap>(internalBitmap);

		if (callback != null) {
		    callback.onBitmapReady(internalBitmap);
		}
	    }
	};
	mFetchingThread.start();
    }

    /**
     * Blocks the caller for at most 1000 ms. A load slower than that returns null while the fetch
     * thread keeps running.
     */
    private synchronized Bitmap fetchFromDisk() {
	mInternalBmp = mBitmap.get();

	// its better to wait till fetching happens
	if (mInternalBmp == null) {
	    // you fetch from disk async
	    fetchFromDiskAsync(new Callback() {
		@Override
		public void onBitmapReady(final Bitmap bitmap) {
		    // and when everything is finished you notify waiting
		    // thread
		    synchronized (mLock) {
			mLock.notifyAll();
			// Assigned while holding mLock, so the woken waiter cannot read mInternalBmp before it
			// is set.
			mInternalBmp = bitmap;
		    }
		}
	    });

	    // than once its fetched you grab actual bitmap and return it
	    synchronized (mLock) {
		try {
		    mLock.wait(1000);
		} catch (InterruptedException e) {
		    Logger.e(this, e);
		}
	    }
	}

	Bitmap internalBmp = mInternalBmp;
	// Cleared so the field keeps no strong reference between calls.
	mInternalBmp = null;
	return internalBmp;
    }

    public void recycle() {
	Logger.d(this, "recycle(): mBitmapPath = " + mBitmapPath);
	Bitmap bmp = mBitmap.get();
	if (bmp != null) {
	    bmp.recycle();
	}
	mBitmap.clear();
    }

    public void addToJSON(JSONObject jsonObj) throws JSONException {
	jsonObj.put("key_bitmap_path_local", mBitmapPath);
    }

    public static StoredBitmap fromJSON(JSONObject jsonObj) {
	String bmpPath = jsonObj
		.optString("key_bitmap_path_local");
	return new StoredBitmap(bmpPath);
    }

    @Override
    public int describeContents() {
	return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
	// May block until a pending save finishes, so the parcel carries the real path.
	dest.writeString(getBitmapPath());
    }

    public boolean isCached() {
	return mBitmapPath != null;
    }

    /**
     * If Bitmap is already fetched it is returned directly. Otherwise null is
     * returned and a thread is spawned for fetching, which calls callback
     * when completed.
     */
    public Bitmap getBitmap(Callback callback) {
	// When null is returned, the callback runs later on the fetching thread, not the caller's.
	Bitmap internalBitmap = mBitmap.get();

	if (internalBitmap == null) {
	    fetchFromDiskAsync(callback);
	}

	return internalBitmap;
    }

    /**
     * Method callback approach is preferable because you can be sure that
     * Bitmap wont be gone until you use it.
     */
    public Bitmap getBitmap() {
	return fetchFromDisk();
    }

    private String getBitmapPath() {
	Logger.d(this, "getBitmapPath(): mBitmapPath = " + mBitmapPath);

	if (isEmpty() && mIsSavingInProgress) {
	    try {
		mSavingThread.join();
	    } catch (InterruptedException e) {
		Logger.e(this, e);
	    }
	}

	Logger.d(this, "getBitmapPath(): mBitmapPath = " + mBitmapPath);
	return mBitmapPath;
    }

    public boolean isEmpty() {
	return mBitmapPath == null || EMPTY.equals(mBitmapPath);
    }

    public void destroy() {
	if (mBitmapPath != null) {
	    // The file is deleted on a background thread and the path is nulled only afterwards. The
	    // in-memory bitmap is recycled at once.
	    new Thread() {
		@Override
		public void run() {
		    Utils.deleteFileOrFolder(mBitmapPath, false);
		    mBitmapPath = null;
		};
	    }.start();

	    recycle();
	}
    }

    public void transferTo(File dir) {
	Logger.d(getClass(), "transferTo " + dir + ", current path = "
		+ mBitmapPath);
	// Copies the file into dir under its current name. I/O errors are only logged, and mBitmapPath
	// is not changed.
	if (!isEmpty()) {
	    File fromFile = new File(mBitmapPath);
	    String name = fromFile.getName();
	    File toFile = new File(dir, name);
	    try {
		Utils.copyDirectory(fromFile, toFile);
		Logger.d(getClass(), "transfered to " + toFile);
	    } catch (IOException e) {
		Logger.e(getClass(), e);
	    }
	}
    }

    public static interface Callback {
	public void onBitmapReady(Bitmap bitmap);
    }

}
