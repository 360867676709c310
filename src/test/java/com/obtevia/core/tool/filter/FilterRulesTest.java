/*
 * Runs each filter on small ARGB arrays with known content and compares the results with values
 * worked out by hand. The PixelUtils colour helpers are tested the same way. grid makes every
 * pixel carry its own coordinates, so an output pixel shows which input pixel it was taken from.
 * Every filter is built with a null argument and called as filter(pixels, width, height).
 */
package com.obtevia.core.tool.filter;

import static org.junit.Assert.*;

import android.graphics.Color;

import com.obtevia.util.PixelUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the filters and the pixel helpers make of known pixels. */
@RunWith(RobolectricTestRunner.class)
public class FilterRulesTest {

    /** A 64x64 picture whose every pixel tells where it lies: red x * 4, green y * 4. */
    static int[] grid() {
        // The largest coordinate, 63, gives 252, which fits in a colour channel.
        int[] pixels = new int[64 * 64];
        for (int y = 0; y < 64; y++)
            for (int x = 0; x < 64; x++)
                pixels[y * 64 + x] = Color.rgb(x * 4, y * 4, 0);
        return pixels;
    }

    static int at(int[] pixels, int x, int y) {
        // Pixels are stored row by row, 64 to a row.
        return pixels[y * 64 + x];
    }

    @Test
    public void grayScaleKeepsLuminanceAndAlpha() {
        // 76 is about 0.3 of 255, the usual red weight in luminance. Alpha 128 must pass through
        // unchanged.
        int[] out = new GrayScaleFilter(null).filter(new int[] {Color.argb(128, 255, 0, 0), Color.WHITE}, 2, 1);
        assertEquals(Color.argb(128, 76, 76, 76), out[0]);
        assertEquals(Color.WHITE, out[1]);
    }

    @Test
    public void waterMovesPixelsAlongTheRadiusInsideTheCircleOnly() {
        int[] in = grid();
        // The filter gets its own grid, so in stays an unchanged reference. The expected source
        // column is 36 plus 8.75, that is 44.75, which reads as column 45.
        int[] out = new WaterFilter(null).filter(grid(), 64, 64);
        assertEquals(at(in, 32, 32), at(out, 32, 32)); // the centre
        assertEquals(at(in, 0, 0), at(out, 0, 0)); // outside the circle
        // 4 px from the centre, a quarter wave out: 10 * (1 - 4 / 32) = 8.75 further out
        assertEquals(at(in, 45, 32), at(out, 36, 32));
    }

    @Test
    public void rippleShiftsRowsAndColumnsAlongSineWaves() {
        int[] in = grid();
        // A quarter wave at 8 px and a half wave at 16 px mean a 32 px period with a 5 px
        // amplitude, and the shift is zero at each half wave.
        int[] out = new RippleFilter(null).filter(grid(), 64, 64);
        assertEquals(at(in, 5, 8), at(out, 0, 8)); // row 8 is a quarter wave: 5 px sideways
        assertEquals(at(in, 8, 5), at(out, 8, 0)); // column 8 likewise
        assertEquals(at(in, 16, 16), at(out, 16, 16)); // half waves stay
    }

    @Test
    public void pointillizePaintsDotsInTheColourBelowThemOnWhite() {
        int[] uniform = new int[64 * 64];
        java.util.Arrays.fill(uniform, Color.BLUE);
        int[] out = new PointillizeFilter(null).filter(uniform, 64, 64);
        int dots = 0;
        for (int c : out) {
            // Every output pixel is either a dot in the source colour or the white background.
            assertTrue(c == Color.BLUE || c == Color.WHITE);
            dots += c == Color.BLUE ? 1 : 0;
        }
        // The dots must cover more than half the picture, but not all of it.
        assertTrue(dots > out.length / 2 && dots < out.length);
    }

    @Test
    public void gaussianBlurSpreadsAPointEvenlyAndKeepsAnEvenArea() {
        int[] pixels = new int[64 * 64];
        java.util.Arrays.fill(pixels, Color.BLACK);
        pixels[32 * 64 + 32] = Color.WHITE;
        int[] out = new GaussianFilter(3, null).filter(pixels, 64, 64);
        int centre = Color.red(at(out, 32, 32));
        // The centre must be dimmer than pure white, yet brighter than its neighbour, so the point
        // has spread out.
        assertTrue(centre > Color.red(at(out, 33, 32)) && centre < 255);
        assertEquals(at(out, 31, 32), at(out, 33, 32));
        assertEquals(at(out, 32, 31), at(out, 33, 32));
        // A radius of 3 does not reach 30 px away, so far pixels stay black.
        assertEquals(Color.BLACK, at(out, 2, 2));
    }

    @Test
    public void glowAddsTwiceTheBlurToTheOriginalPixels() {
        int[] edge = new int[64 * 64]; // black on the left, gray 60 on the right
        for (int i = 0; i < edge.length; i++)
            edge[i] = i % 64 < 32 ? Color.BLACK : Color.rgb(60, 60, 60);
        // Both calls get clones, so neither filter can see changes the other made to its input.
        // The test takes the glow's own blur to match a radius-2 Gaussian.
        int[] blur = new GaussianFilter(2, null).filter(edge.clone(), 64, 64);
        int[] out = new GlowFilter(null).filter(edge.clone(), 64, 64);
        // The columns from 28 to 35 straddle the edge at 32, where the blur differs from the
        // original.
        for (int x = 28; x < 36; x++)
            assertEquals(Color.red(edge[x]) + 2 * Color.red(blur[x]), Color.red(out[x]));
    }

    @Test
    public void sharpenKeepsAFlatPictureAsItIsUpToItsEdges() {
        int[] gray = new int[64 * 64];
        java.util.Arrays.fill(gray, Color.rgb(40, 40, 40));
        // Every pixel, including those on the picture's edges, must stay at 40.
        for (int c : new SharpenFilter(null).filter(gray, 64, 64))
            assertEquals(Color.rgb(40, 40, 40), c);
    }

    @Test
    public void colourInterpolationWalksTheColoursEvenly() {
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        assertEquals(Color.RED, PixelUtils.colorInterpolate(0f, colours));
        // The three colours are spread evenly over 0 to 1, so 0.5 lands exactly on the middle one.
        assertEquals(Color.GREEN, PixelUtils.colorInterpolate(0.5f, colours));
        assertEquals(Color.BLUE, PixelUtils.colorInterpolate(1f, colours));
        // 0.25 lies halfway between red and green, so each channel is 127.5, which comes out as
        // 128.
        assertEquals(Color.rgb(128, 128, 0), PixelUtils.colorInterpolate(0.25f, colours));
        assertEquals(0, PixelUtils.clamp(-5));
        // clamp limits values to the range 0 to 255.
        assertEquals(255, PixelUtils.clamp(300));
    }
}
