/*
 * Finds the part of a bitmap that holds non-background pixels, plus a padding border, as a Rect
 * for cropping. Each side is found by its own scan from its edge inward that stops at the first
 * pixel not exactly equal to a background color. Left and top subtract the border and stop at 0.
 * Right and bottom are exclusive: they add 1 plus the border and stop at the bitmap size. The
 * border is 0 until setClipBorderExtra is called.
 */
package com.obtevia.ui.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class BmpClipUtil {
    /**
     * Fallback border used when setClipBorderExtra gets zero or a negative value.
     */
    private static final int PRESERVED_CLIP_BORDER = 10;
    private int mClipBorderExtra;

    /**
     * bgColors lists background colors, matched exactly as packed ARGB ints. When
     * isClipSaveBackground is false, or every pixel is background, the whole bitmap is returned.
     */
    public Rect getClipRect(Bitmap bitmap, boolean isClipSaveBackground,
            int[] bgColors) {
        // Rect's right and bottom are exclusive, so width and height cover the whole bitmap.
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        if (isClipSaveBackground) {
            // Each side scans independently with getPixel, so a mostly background bitmap can be
            // read nearly four times.
            rect.left = getLeftClip(bitmap, bgColors);
            rect.top = getTopClip(bitmap, bgColors);
            rect.right = getRightClip(bitmap, bgColors);
            rect.bottom = getBottomClip(bitmap, bgColors);
        }

        return rect;
    }

    private int getLeftClip(Bitmap bmp, int[] bgColors) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        int x = 0;

        for (x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int color = bmp.getPixel(x, y);

                if (!this.isColorInSet(color, bgColors)) {
                    // Example: first content column 3 with border 10 gives max(0, -7) = 0.
                    return Math.max(0, x - mClipBorderExtra);
                }
            }
        }

        return 0;
    }

    private int getRightClip(Bitmap bmp, int[] bgColors) {
        int width = bmp.getWidth();
        int x = 0;
        int height = bmp.getHeight();

        for (x = width - 1; x >= 0; x--) {
            for (int y = 0; y < height; y++) {
                int color = bmp.getPixel(x, y);

                if (!this.isColorInSet(color, bgColors)) {
                    // Example: last non-background column 95, border 10 and width 100 give min(100,
                    // 106) = 100, one past the last kept column.
                    return Math.min(bmp.getWidth(), x + 1 + mClipBorderExtra);
                }
            }
        }

        return width;
    }

    private int getTopClip(Bitmap bmp, int[] bgColors) {
        int width = bmp.getWidth();
        int y = 0;
        int height = bmp.getHeight();

        for (y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int color = bmp.getPixel(x, y);

                if (!this.isColorInSet(color, bgColors)) {
                    // Example: first content row 25 with border 10 gives top 15.
                    return Math.max(0, y - mClipBorderExtra);
                }
            }
        }

        return 0;
    }

    private int getBottomClip(Bitmap bmp, int[] bgColors) {
        int width = bmp.getWidth();
        int y = 0;
        int height = bmp.getHeight();

        for (y = height - 1; y >= 0; y--) {
            for (int x = 0; x < width; x++) {
                int color = bmp.getPixel(x, y);

                if (!this.isColorInSet(color, bgColors)) {
                    // Example: last content row 40 with border 10 and height 200 gives 51, one
                    // past the last kept row.
                    return Math.min(bmp.getHeight(), y + 1 + mClipBorderExtra);
                }
            }
        }

        return height;
    }

    /**
     * A linear search on exact packed ARGB equality, so a pixel that differs only in alpha counts
     * as content. With an empty array, every pixel is content and the full bitmap comes back.
     */
    private boolean isColorInSet(int color, int[] bgColors) {
        boolean result = false;

        for (int i = 0; i < bgColors.length; i++) {
            int currentColor = bgColors[i];

            if (color == currentColor) {
                result = true;
                break;
            }
        }

        return result;
    }
    
    
    public void setClipBorderExtra(int borderExtra) {
        // Example: 0 or -3 sets the border to 10, while 5 sets it to 5.
        if (borderExtra > 0) {
            mClipBorderExtra = borderExtra;
        } else {
            mClipBorderExtra = PRESERVED_CLIP_BORDER;
        }
    }

}
