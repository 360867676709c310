/*
 * Keeps a bounded history of canvas snapshots as StoredBitmap entries, with mCurrentBitmapId
 * marking the one on screen. store() only marks the shared bitmap as pending, and a Handler
 * message adds it later; while a store is pending, undo and redo are refused. Adding drops the
 * oldest entry when full and every entry above the cursor, then appends. undo() and redo() move
 * the cursor, paint that snapshot onto the drawing canvas and step the drawing movie the same way.
 */
package com.obtevia.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import com.obtevia.core.tool.StoredBitmap;
import com.obtevia.shared.SharedLayouts;
import com.obtevia.shared.SharedResources;
import com.obtevia.util.Logger;

import java.util.ArrayList;

public class UndoRedoStack {
	/**
	 * Delay in milliseconds before a requested snapshot is added; store() calls during this window
	 * are dropped, so rapid strokes fold into one undo step.
	 */
	public static final int STORE_TIME_FILTER_THRESHOLD = 800;
	
	/**
	 * Cap on entries: once the cursor reaches index 24, addBitmap removes index 0 first, so the
	 * list never grows past 25.
	 */
	private static final int UNDO_STEPS_DEPTH = 25;
	private static final int MSG_ADD_PENDING_BITMAP = 0;
	
	/**
	 * Index of the entry on screen; it is -1 only inside reset(), between clearing the list and
	 * re-adding the blank entry.
	 */
	private int mCurrentBitmapId = -1;
	private StoredBitmap mBlankBitmap;
	private ArrayList<StoredBitmap> mStoredBitmapList = new ArrayList<StoredBitmap>();
	private Bitmap mPendingBitmap;
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so the deferred add
	 * runs on that thread.
	 */
	private Handler mPendingBitmapHander = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_ADD_PENDING_BITMAP:
				addBitmap(mPendingBitmap);
				mPendingBitmap = null;
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		};
	};
	
	/**
	 * A copy of this white, canvas-sized bitmap becomes entry 0 after every reset, which undo can
	 * never move below.
	 */
	public UndoRedoStack(int width, int height) {
		Bitmap blankBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		blankBitmap.eraseColor(Color.WHITE);
		mBlankBitmap = new StoredBitmap(blankBitmap);
		reset();
	}
	
	private boolean isUndoAllowed() {
		return mCurrentBitmapId > 0 && mPendingBitmap == null;
	}

	private boolean isRedoAllowed() {
		return mCurrentBitmapId + 1 < mStoredBitmapList.size() && mPendingBitmap == null;
	}
	
	public void reset() {
		for (StoredBitmap currentBitmap : mStoredBitmapList) {
			destroyBitmap(currentBitmap);
		}
		
		mStoredBitmapList.clear();
		mCurrentBitmapId = -1;
		
		addBitmap(mBlankBitmap.getBitmap());
	}
	
	/**
	 * Stores current screen content on this step of undo redo operation.
	 * Calls arriving while a store is pending are skipped.
	 */
	public void store() {
		Bitmap b = SharedResources.mBitmap;
		if (b != null) {
			if (mPendingBitmap == null) {
				mPendingBitmap = b;

				mPendingBitmapHander.removeMessages(MSG_ADD_PENDING_BITMAP);
				// The shared bitmap is copied only when the message fires, so the step holds the
				// canvas as it is after the delay, not as it was at this call.
				mPendingBitmapHander.sendEmptyMessageDelayed(MSG_ADD_PENDING_BITMAP, STORE_TIME_FILTER_THRESHOLD);
			} else {
				Logger.d(getClass(), "Filtered store undo/redo step skipped.");
			}
		}
	}
	
	/**
	 * The cursor shifts down when a lower entry is removed, so it keeps pointing at the same
	 * snapshot.
	 */
	private void removeBitmap(int index) {
		StoredBitmap bitmap = mStoredBitmapList.remove(index);
		destroyBitmap(bitmap);
		
		if (index < mCurrentBitmapId) {
			mCurrentBitmapId--;
		}
	}
	
	private void addBitmap(Bitmap bitmap) {
		// remove first bitmap if the entries kept below the new one already fill the list
		if (mCurrentBitmapId + 1 >= UNDO_STEPS_DEPTH) {
			removeBitmap(0);
		}
		
		// first delete all bitmaps for redo if current action is drawing
		int indexToDeleteFor = mCurrentBitmapId + 1;
		while (mStoredBitmapList.size() > indexToDeleteFor) {
			destroyBitmap(mStoredBitmapList.remove(indexToDeleteFor));
		}
		
		mStoredBitmapList.add(new StoredBitmap(bitmap, true));
		mCurrentBitmapId++;
	}
	
	private void destroyBitmap(StoredBitmap bitmap) {
		if (bitmap != mBlankBitmap) {
			bitmap.destroy();
		}
	}

	public void undo() {
		if (isUndoAllowed()) {
			// The cursor moves before the lookup. getBitmap() may wait up to a second while the
			// snapshot is read back from disk, and if it returns null the canvas is left
			// unchanged.
			mCurrentBitmapId--;
			StoredBitmap b = getBitmap();
			if (b.getBitmap() != null) {
				SharedLayouts.mDrawingCanvasView.getCanvas().drawBitmap(b.getBitmap(), 0, 0, null);
				SharedLayouts.mDrawingCanvasView.getDrawingMovie().undo();
				SharedLayouts.mDrawingCanvasView.invalidate();
			}
		}
	}
	
	private StoredBitmap getBitmap() {
		return mStoredBitmapList.get(mCurrentBitmapId);
	}
	
	public void redo() {
		if (isRedoAllowed()) {
			mCurrentBitmapId++;
			StoredBitmap redoStepBitmap = getBitmap();
			Bitmap bitmap = redoStepBitmap.getBitmap();
			if (bitmap!= null) {
				SharedLayouts.mDrawingCanvasView.getCanvas().drawBitmap(bitmap, 0, 0, null);
				SharedLayouts.mDrawingCanvasView.getDrawingMovie().redo();
				SharedLayouts.mDrawingCanvasView.invalidate();
			}
		}
	}
}
