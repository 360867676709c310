package com.obtevia.core;

import static com.obtevia.AppHost.waitFor;
import static com.obtevia.ui.HomeDriver.*;
import static org.junit.Assert.*;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obtevia.shared.SharedLayouts;
import com.obtevia.shared.SharedResources;
import com.obtevia.ui.HomeDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The rules the drawing screen's tools rest on, seen through the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeDriver.ManagedDialogs.class)
public class DrawingRulesTest {

    static final int RED = Color.rgb(230, 0, 0);

    @After
    public void leaveTheStateOfANewProcess() {
        HomeDriver.resetSharedState();
    }

    @Test
    public void theSizeControlSetsTheFillTolerance() {
        HomeDriver d = HomeDriver.open();
        d.tap(FILL).chooseColour(RED);
        // sizes 0, 1 and 2 are the small, medium and wide levels; other sizes the default, medium
        int[] sizes = {0, 1, 2, 5};
        boolean[] throughLight = {false, true, true, true}; // a band 20 darker than white
        boolean[] throughDark = {false, false, true, false}; // a band 80 darker
        for (int k = 0; k < sizes.length; k++) {
            Canvas canvas = SharedLayouts.mDrawingCanvasView.getCanvas();
            canvas.drawColor(Color.WHITE);
            Paint band = new Paint();
            band.setColor(Color.rgb(235, 235, 235));
            canvas.drawRect(0, 100, 800, 120, band);
            band.setColor(Color.rgb(175, 175, 175));
            canvas.drawRect(0, 200, 800, 220, band);
            d.setControl(SIZE, sizes[k]);
            d.tapCanvas(400, 50);
            waitFor(() -> pixel(400, 50) == RED);
            assertEquals("size " + sizes[k], throughLight[k], pixel(400, 150) == RED);
            assertEquals("size " + sizes[k], throughDark[k], pixel(400, 300) == RED);
        }
    }

    @Test
    public void undoGoesBackAtMost24StepsOf25Kept() {
        HomeDriver d = HomeDriver.open();
        d.tap(PENCIL).chooseColour(Color.BLACK);
        for (int k = 0; k < 30; k++) {
            d.tapCanvas(20 + 25 * k, 240);
            idle(900);
        }
        for (int k = 0; k < 30; k++)
            d.tap(UNDO);
        for (int k = 0; k < 30; k++)
            assertEquals("dot " + (k + 1), k < 6, pixel(20 + 25 * k, 240) == Color.BLACK);
        for (int k = 0; k < 30; k++)
            d.tap(REDO);
        assertEquals(Color.BLACK, pixel(20 + 25 * 29, 240));
    }

    @Test
    public void colourListsShareOneOrderWithPurchasedColoursSortedIn() {
        HomeDriver d = HomeDriver.open();
        d.tap(PENCIL).buy("corona:buy?id=3&cat=color&info=0,128,128&image=&icon=");
        // the rainbow first, then by hue, saturation and value
        String expected = "[fffffff6, ff000000, ffffffff, ff411e1e, ffe60000, ffff9f6b, ffffee33, "
                + "ff009e4c, ff008080, ffa585ff, ff10003d, ff5e23ff, ffff6198]";
        for (int tool : new int[] {PENCIL, CRAYON, BRUSH, FILL}) {
            d.tap(tool);
            String[] colours = new String[panel().getChildCount() - 1];
            for (int i = 0; i < colours.length; i++)
                colours[i] = Integer.toHexString(colourOf(i));
            assertEquals(expected, Arrays.toString(colours));
        }
    }

    @Test
    public void aStrokeDrawsFromItsFirstMoveAndTheRainbowChangesColourAlongIt() {
        HomeDriver d = HomeDriver.open();
        d.tap(PENCIL).chooseColour(Color.BLACK);
        d.stroke(100, 100, 200, 100, 200, 100);
        assertEquals(Color.BLACK, pixel(120, 100));

        d.choose(0);
        View canvas = SharedLayouts.mDrawingCanvasView;
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int x = 200; x <= 400; x += 100) {
            sleep(310); // the rainbow moves on every 300 ms
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 300, 0));
        }
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 400, 300, 0));
        int[] seen = {rainbowIndex(pixel(125, 300)), rainbowIndex(pixel(200, 300)), rainbowIndex(pixel(300, 300))};
        assertTrue(Arrays.toString(seen), seen[0] >= 0 && seen[1] >= 0 && seen[2] >= 0);
        assertTrue(Arrays.toString(seen), seen[0] != seen[1] && seen[1] != seen[2]);
    }

    /** The rainbow colour the pixel shows, give or take blending at a seam; -1 for none. */
    static int rainbowIndex(int pixel) {
        for (int i = 0; i < SharedResources.rainbow_colors.length; i++) {
            int c = SharedResources.rainbow_colors[i];
            if (Math.abs(Color.red(c) - Color.red(pixel)) + Math.abs(Color.green(c) - Color.green(pixel))
                    + Math.abs(Color.blue(c) - Color.blue(pixel)) <= 6)
                return i;
        }
        return -1;
    }
}
