/*
 * Keeps one process-wide cache of bitmaps decoded from drawable resources, plus a pool of blank
 * ARGB_8888 bitmaps reused by size, each entry with a holder count. Callers take a bitmap with
 * getBitmap, getBitmapWrapper or getEmptyBitmap and give it back with the matching return method,
 * which lowers the count. A minimum-priority background thread wakes every 10 seconds and, holding
 * mSyncLock, recycles and drops entries whose count is zero or less and that have not been touched
 * for 60 seconds. The list scans in the getters and lookups also hold mSyncLock.
 */
package com.obtevia.core.tool.draw.support;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.obtevia.util.Logger;
import com.obtevia.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class CacheResourceHolder {
    /**
     * An entry with no holders is freed once this many milliseconds have passed since its count
     * last changed.
     */
    private static final long CAHCED_DATA_TTL = 60000L;
    private static final long CACHE_GC_INTERVAL = 10000L;
    private static CacheResourceHolder sCacheResourceHolder;
    private Resources mResources;
    private CacheGCThread mCacheGCThread;

    /**
     * Resource entries are matched by id; blank entries in the next list are matched by size and a
     * free count.
     */
    private List<BitmapWrapper> mCachedData = new ArrayList<BitmapWrapper>();
    private List<BitmapWrapper> mEmptyBitmapData = new ArrayList<BitmapWrapper>();
    private Object mSyncLock = new Object();

    private CacheResourceHolder(Context context) {
        mResources = context.getResources();
        mCacheGCThread = new CacheGCThread();
        mCacheGCThread.start();
    }

    /**
     * The first call creates the instance and keeps that context's resources; later calls ignore
     * their context and return the same holder.
     */
    public static CacheResourceHolder single(Context context) {
        if (sCacheResourceHolder == null) {
            sCacheResourceHolder = new CacheResourceHolder(context);
        }
        return sCacheResourceHolder;
    }

    /**
     * Only a pooled bitmap of the same width and height that nobody holds is reused. It is cleared
     * to transparent before it is returned. Release it with returnEmptyBitmap.
     */
    public Bitmap getEmptyBitmap(int w, int h) {
        synchronized (mSyncLock) {
            BitmapWrapper bmpWrapper = findWrapperBy(w, h);
            if (bmpWrapper == null) {
                bmpWrapper = new BitmapWrapper();
                // A new blank bitmap joins the pool and is counted on the next line, so no other
                // caller can match it until it is returned.
                bmpWrapper.bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                mEmptyBitmapData.add(bmpWrapper);
            } else {
                bmpWrapper.clearContent();
            }
            bmpWrapper.incRefCounter();
            return bmpWrapper.bmp;
        }
    }

    private BitmapWrapper findWrapperBy(int w, int h) {
        synchronized (mSyncLock) {
            BitmapWrapper result = null;
            for (BitmapWrapper bmpWrapper : mEmptyBitmapData) {
                // A match needs exact width and height and a count of zero or less, so two callers
                // asking for the same size get different bitmaps while the first is held.
                if (bmpWrapper.bmp.getWidth() == w && bmpWrapper.bmp.getHeight() == h
                        && bmpWrapper.refCount <= 0) {
                    result = bmpWrapper;
                    break;
                }
            }
            return result;
        }
    }


    /**
     * Each call raises the entry's count, so it needs one matching returnBitmap call before the
     * entry can be freed.
     */
    public Bitmap getBitmap(int id) {
        BitmapWrapper bmpWrapper = getBitmapWrapper(id);
        return bmpWrapper.bmp;
    }

    public BitmapWrapper getBitmapWrapper(int id) {
        // Finding and counting under the lock keeps the cleanup thread from freeing the entry
        // in between.
        synchronized (mSyncLock) {
            BitmapWrapper bmpWrapper = findWrapperBy(id);
            if (bmpWrapper == null) {
                bmpWrapper = new BitmapWrapper();
                BitmapFactory.Options options = Utils.getDefaultBmpOptions();
                bmpWrapper.bmp = BitmapFactory.decodeResource(mResources, id, options);
                bmpWrapper.resId = id;
                mCachedData.add(bmpWrapper);
            }
            bmpWrapper.incRefCounter();
            return bmpWrapper;
        }
    }

    private BitmapWrapper findWrapperBy(int id) {
        synchronized (mSyncLock) {
            BitmapWrapper result = null;
            for (BitmapWrapper bmpWrapper : mCachedData) {
                if (bmpWrapper.resId == id) {
                    result = bmpWrapper;
                    break;
                }
            }
            return result;
        }
    }

    /**
     * Both the decoded bitmap and the copy from produceCopy match, so a caller can return
     * whichever one it was given.
     */
    private BitmapWrapper findWrapperBy(Bitmap bmp) {
        synchronized (mSyncLock) {
            BitmapWrapper result = null;
            for (BitmapWrapper bmpWrapper : mCachedData) {
                if (bmpWrapper.bmp == bmp || bmpWrapper.bmpCopy == bmp) {
                    result = bmpWrapper;
                    break;
                }
            }
            return result;
        }
    }

    /**
     * Unknown ids are ignored; a second return for the same take pushes the count below zero,
     * which cleanup treats like zero.
     */
    public void returnBitmap(int id) {
        BitmapWrapper bmpWrapper = findWrapperBy(id);
        if (bmpWrapper != null) {
            bmpWrapper.decRefCounter();
        }
    }

    public void returnBitmap(Bitmap bmp) {
        BitmapWrapper bmpWrapper = findWrapperBy(bmp);
        if (bmpWrapper != null) {
            bmpWrapper.decRefCounter();
        }
    }

    /**
     * The lookup is by the bitmap itself, so it decrements the pooled entry holding it. A null or
     * unknown bitmap is ignored.
     */
    public void returnEmptyBitmap(Bitmap bmp) {
        BitmapWrapper bmpWrapper = null;
        synchronized (mSyncLock) {
            for (BitmapWrapper emptyWrapper : mEmptyBitmapData) {
                if (emptyWrapper.bmp == bmp) {
                    bmpWrapper = emptyWrapper;
                }
            }
        }
        if (bmpWrapper != null) {
            bmpWrapper.decRefCounter();
        }
    }

    /**
     * Pairs a bitmap with its resource id, an optional copy, a holder count and the time of the
     * last count change; cleanup frees it by count and time.
     */
    public static class BitmapWrapper {
        int resId;
        public Bitmap bmp;
        public Bitmap bmpCopy;
        int refCount;
        long lastTouch;

        public void incRefCounter() {
            refCount++;
            lastTouch = System.currentTimeMillis();
            Logger.d(CacheResourceHolder.class, "incRef: " + this.toString());
        }

        public void clearContent() {
            // CLEAR mode sets every pixel to transparent, whatever colour is passed.
            new Canvas(bmp).drawColor(0, PorterDuff.Mode.CLEAR);
            if (bmpCopy != null)
                new Canvas(bmpCopy).drawColor(0, PorterDuff.Mode.CLEAR);
        }

        public void decRefCounter() {
            refCount--;
            lastTouch = System.currentTimeMillis();
            Logger.d(CacheResourceHolder.class, "decRef: " + this.toString());
        }

        @Override
        public String toString() {
            return "bmp/w/h = " + this.bmp + "/" + bmp.getWidth() + "/" + bmp.getHeight() + ", refCount = " + refCount; 
        }
        
        /**
         * Recycles both bitmaps and nulls the fields, so anyone still holding either bitmap can no
         * longer draw it.
         */
        public void destroy() {
            if (bmp != null) {
                bmp.recycle();
                bmp = null;
            }
            if (bmpCopy != null) {
                bmpCopy.recycle();
                bmpCopy = null;
            }
        }

        /**
         * Each entry has one copy, created on first use and redrawn from the current bitmap on
         * each call, so all callers on the same entry share it.
         */
        public Bitmap produceCopy() {
            if (bmpCopy == null) {
                bmpCopy = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas c = new Canvas(bmpCopy);
            c.drawBitmap(bmp, 0, 0, new Paint());
            return bmpCopy;
        }

    }

    private class CacheGCThread extends Thread {
        private List<BitmapWrapper> mDeleteList = new ArrayList<BitmapWrapper>();
        @Override
        public void run() {
            setPriority(Thread.MIN_PRIORITY);
            while (!isInterrupted()) {
                try {
                    sleep(CACHE_GC_INTERVAL);
                    checkCache();
                } catch (InterruptedException e) {
                    Logger.w(CacheResourceHolder.class, e);
                }
            }
        }

        private void checkCache() {
            synchronized (mSyncLock) {
                checkList(mCachedData);
                checkList(mEmptyBitmapData);
            }
        }

        private void checkList(List<BitmapWrapper> listData) {
            // The list is reused between passes, so it is cleared first; entries are removed after
            // the scan because removing from listData while iterating would throw
            // ConcurrentModificationException.
            mDeleteList.clear();
            long now = System.currentTimeMillis();
            for (BitmapWrapper bmpWrapper : listData) {
                if (bmpWrapper.refCount <= 0) {
                    // An entry whose count reaches zero at time T is freed on the first pass at or
                    // after T + 60000 ms, which can be up to about 70 seconds later.
                    if (now - bmpWrapper.lastTouch >= CAHCED_DATA_TTL) {
                        mDeleteList.add(bmpWrapper);
                    }
                }
            }
            if (!mDeleteList.isEmpty()) {
                Logger.d(CacheResourceHolder.class, "GC'ing cahce data: " + mDeleteList);
            }
            while(!mDeleteList.isEmpty()) {
                BitmapWrapper removeHolder = mDeleteList.remove(0);
                listData.remove(removeHolder);
                removeHolder.destroy();
            }
        }
    }
}
