/*
 * Canvas that remembers the bitmap it draws into, whether given to the constructor or to
 * setBitmap, so getBitmap can return it; the no-argument constructor leaves it null.
 */
package com.obtevia.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BitmapCanvas extends Canvas {

    private Bitmap mBitmap;

    public BitmapCanvas() {
    }

    public BitmapCanvas(Bitmap bitmap) {
        super(bitmap);
        mBitmap = bitmap;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

}
