/*
 * Checks the drawing tools' behaviour in two ways. Some tests go through HomeDriver, which taps
 * tools, sets controls, touches the canvas and reads back pixels of the shared drawing canvas.
 * Others build tool classes directly on small bitmaps. SharedLayouts and SharedResources hold
 * static state that outlives each activity, so every test ends by resetting it. Asynchronous work,
 * such as fills, is awaited with waitFor before pixels are read.
 */
package com.obtevia.core;

import static com.obtevia.AppHost.waitFor;
import static com.obtevia.ui.HomeDriver.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obtevia.AppHost;
import com.obtevia.core.persist.FilePathManager;
import com.obtevia.core.tool.StoredBitmap;
import com.obtevia.core.tool.draw.Crayon;
import com.obtevia.core.tool.draw.DrawingTool;
import com.obtevia.core.tool.draw.marker.MarkerNeon;
import com.obtevia.core.tool.draw.support.CacheResourceHolder;
import com.obtevia.core.tool.fillbucket.FillBucket;
import com.obtevia.core.tool.fillbucket.FillTolerance;
import com.obtevia.shared.SharedFunctions;
import com.obtevia.shared.SharedLayouts;
import com.obtevia.shared.SharedResources;
import com.obtevia.ui.HomeDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the drawing screen's tools rest on, seen through the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeDriver.ManagedDialogs.class)
public class DrawingRulesTest {

    /**
     * Pixels are compared with this exact value, so any blending at a read point fails the check.
     */
    static final int RED = Color.rgb(230, 0, 0);

    @After
    public void leaveTheStateOfANewProcess() {
        // The shared layouts, bitmaps and tool state are static, so without this reset one test's
        // canvas and choices would leak into the next.
        HomeDriver.resetSharedState();
    }

    @Test
    public void theSizeControlSetsTheFillTolerance() {
        HomeDriver d = HomeDriver.open();
        d.tap(FILL).chooseColour(RED);
        // sizes 0, 1 and 2 are the small, medium and wide levels; other sizes the default, medium
        int[] sizes = {0, 1, 2, 5};
        // With FillTolerance.SMALL at 15 and MEDIUM at 65 per channel, a step of 20 stops only the
        // small level. A step of 80 is crossed only by the wide level. Size 5 falls back to
        // medium, so it crosses the light band but not the dark one.
        boolean[] throughLight = {false, true, true, true}; // a band 20 darker than white
        boolean[] throughDark = {false, false, true, false}; // a band 80 darker
        for (int k = 0; k < sizes.length; k++) {
            // The same canvas is repainted white each round, so an earlier round's fill cannot
            // carry into the next.
            Canvas canvas = SharedLayouts.mDrawingCanvasView.getCanvas();
            canvas.drawColor(Color.WHITE);
            Paint band = new Paint();
            band.setColor(Color.rgb(235, 235, 235));
            // Both bands cover x from 0 to 800, under and over the tap point at (400, 50). The
            // pixel at y 150 is therefore reached only through the light band, and the pixel at y
            // 300 only through both bands.
            canvas.drawRect(0, 100, 800, 120, band);
            band.setColor(Color.rgb(175, 175, 175));
            canvas.drawRect(0, 200, 800, 220, band);
            d.setControl(SIZE, sizes[k]);
            d.tapCanvas(400, 50);
            // The fill runs off the main thread, so the test waits until the tapped pixel turns
            // red.
            waitFor(() -> pixel(400, 50) == RED);
            sleep(100); // the fill posts its finish, which frees the bucket, just after its pixels land
            idle(0);
            // The pixel at (400, 150) lies between the bands, and the pixel at (400, 300) lies
            // below the dark one.
            assertEquals("size " + sizes[k], throughLight[k], pixel(400, 150) == RED);
            assertEquals("size " + sizes[k], throughDark[k], pixel(400, 300) == RED);
        }
    }

    @Test
    public void undoGoesBackAtMost24StepsOf25Kept() {
        HomeDriver d = HomeDriver.open();
        d.tap(PENCIL).chooseColour(Color.BLACK);
        for (int k = 0; k < 30; k++) {
            // There are 30 separate dots, 25 px apart, from x 20 to x 745.
            d.tapCanvas(20 + 25 * k, 240);
            idle(900);
        }
        // Extra undo taps past the oldest kept step must do nothing.
        for (int k = 0; k < 30; k++)
            d.tap(UNDO);
        // 30 dots less 24 undone steps leaves the first 6 drawn. For example, dot 6 at x 145 is
        // still black, and dot 7 at x 170 is gone.
        for (int k = 0; k < 30; k++)
            assertEquals("dot " + (k + 1), k < 6, pixel(20 + 25 * k, 240) == Color.BLACK);
        for (int k = 0; k < 30; k++)
            d.tap(REDO);
        // Redoing everything brings back even the last dot, at x 745.
        assertEquals(Color.BLACK, pixel(20 + 25 * 29, 240));

        // back at the oldest kept step, a new dot is undone to that step
        for (int k = 0; k < 30; k++)
            d.tap(UNDO);
        d.tapCanvas(400, 400);
        idle(900);
        d.tap(UNDO);
        // The new dot's step is undone, and undo stops at the oldest kept step again, so dot 6
        // stays and dot 7 stays gone.
        assertEquals(Color.BLACK, pixel(20 + 25 * 5, 240));
        assertEquals(Color.WHITE, pixel(20 + 25 * 6, 240));
    }

    @Test
    public void aSnapshotTakenWhileItIsSavedIsNotRecycledUnderItsUser() throws Exception {
        AppHost.prepareDevice();
        new SharedLayouts(AppHost.context()).initConstants(AppHost.context());
        // The bitmap is handed out before caching ends, and it must still be usable 300 ms after
        // isCached reports true.
        StoredBitmap stored = new StoredBitmap(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888), true);
        Bitmap shown = stored.getBitmap();
        waitFor(stored::isCached);
        Thread.sleep(300);
        assertFalse(shown.isRecycled());
    }

    @Test
    public void toleranceLevelsLeaveThePresetsAlone() {
        // None of these objects may write into the shared preset arrays. In particular, the one
        // built from SMALL must not alias it when its level is set to 7, 8 and 9.
        new FillTolerance(1, 2, 3);
        new FillTolerance().setLevel(4, 5, 6);
        new FillTolerance(FillTolerance.SMALL).setLevel(7, 8, 9);
        assertArrayEquals(new int[] {65, 65, 65}, FillTolerance.MEDIUM);
        assertArrayEquals(new int[] {15, 15, 15}, FillTolerance.SMALL);
    }

    @Test
    public void eachFillBucketFillsItsOwnBitmapAndFillsAgainAfterAFailedFill() {
        Bitmap page = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // A second bucket on another bitmap is created next, and it must not redirect this bucket
        // away from page.
        FillBucket bucket = new FillBucket(page);
        new FillBucket(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        Paint red = new Paint();
        red.setColor(RED);
        // (20, 20) lies one past the last pixel of the 20x20 page, so the fill throws.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> bucket.fill(new Point(20, 20), red));
        bucket.fill(new Point(1, 1), red);
        // The filled corner shows that the failed fill left the bucket usable and that it still
        // fills page, not the 10x10 bitmap.
        assertEquals(RED, page.getPixel(19, 19));
        boolean[] finished = {false};
        // The finish callback must run even when the fill fails, or waitFor never sees finished
        // set.
        bucket.fillAsync(new Point(20, 20), red, () -> finished[0] = true);
        waitFor(() -> finished[0]);
    }

    @Test
    public void stampsAlongAGrowingStrokeKeepTheirStep() {
        List<Float> xs = new ArrayList<>();
        // The stub records the x of every stamp and draws nothing, so only the spacing of stamps
        // is tested.
        DrawingTool tool = new DrawingTool() {
            @Override
            protected Rect drawPattern(Canvas canvas, float x, float y, Paint paint, int segmentNumber) {
                xs.add(x);
                return null;
            }

            @Override
            public DrawingToolType getType() {
                return DrawingToolType.PENCIL;
            }
        };
        Bitmap page = Bitmap.createBitmap(400, 10, Bitmap.Config.ARGB_8888);
        tool.setInitialBitmap(page);
        tool.onDrawBegin(page, new Canvas(page));
        tool.startNewSegment(0, 5, Color.BLACK);
        // Points arrive 10 px apart, but the stamps must keep to multiples of 4. After 0, 4 and 8,
        // the next stamp falls at 12, not at the new point 10.
        for (int x = 10; x <= 300; x += 10)
            tool.addPoint(x, 5);
        for (int i = 0; i < xs.size(); i++)
            assertEquals(4f * i, xs.get(i), 0.5f); // the default step is 4
    }

    @Test
    public void aZoomedNeonMarkerTakesAThinStroke() {
        MarkerNeon neon = new MarkerNeon();
        // The width read back must equal the width set, whatever the scale.
        neon.setScale(0.5f); // zoomed in twice
        neon.setStrokeWidth(2);
        assertEquals(2, neon.getStrokeWidth(), 0.01f);
    }

    @Test
    public void theSmallAndMiddleCrayonsDrawWithTheirOwnPattern() {
        // The test counts the painted pixels on row 50, and each count may be off by 2. For size
        // 0, about 5 pixels are painted.
        int[] expected = {5, 20, 45}; // 20, 40 and 60 px patterns at width / 20
        for (int size = 0; size < 3; size++) {
            Crayon crayon = new Crayon(AppHost.context());
            crayon.setStrokeWidth(SharedFunctions.getWidthById(size));
            Bitmap page = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(page);
            crayon.setInitialBitmap(page);
            crayon.onDrawBegin(page, canvas);
            crayon.startNewSegment(50, 50, Color.BLACK);
            // The segment is finished with no added points, so it lays down one stamp at (50, 50).
            crayon.onDrawFinish(canvas);
            int painted = 0;
            for (int x = 0; x < 100; x++)
                painted += Color.alpha(page.getPixel(x, 50)) > 0 ? 1 : 0;
            assertEquals("size " + size, expected[size], painted, 2);
        }
    }

    @Test
    public void anEmptyBitmapInUseIsNotHandedOutAgain() {
        CacheResourceHolder holder = CacheResourceHolder.single(AppHost.context());
        // While the first bitmap is still out, a second request of the same size must get a
        // different bitmap.
        Bitmap first = holder.getEmptyBitmap(7, 5);
        Bitmap second = holder.getEmptyBitmap(7, 5);
        assertNotSame(first, second);
        holder.returnEmptyBitmap(second);
        // A returned bitmap is handed out again for the next request of its size.
        assertSame(second, holder.getEmptyBitmap(7, 5));
    }

    @Test
    public void filePathManagerSetsTheStoragePaths() {
        assertSame(FilePathManager.single(AppHost.context()), FilePathManager.single(AppHost.context()));
        // The constant is checked only after single has run, and the test takes that call to be
        // what sets it.
        assertEquals(AppHost.context().getFilesDir() + "/databases/", Constants.INTERNAL_STORAGE_FOLDER_NAME_DATA);
    }

    @Test
    public void theStampListenerDragsAnyView() {
        View view = new View(AppHost.context());
        view.setLayoutParams(new ViewGroup.MarginLayoutParams(10, 10));
        OnStampTouchListener listener = new OnStampTouchListener();
        long t = SystemClock.uptimeMillis();
        listener.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        listener.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 30, 20, 0));
        assertEquals(30, ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin);
    }

    @Test
    public void colourListsShareOneOrderWithPurchasedColoursSortedIn() {
        HomeDriver d = HomeDriver.open();
        // The purchase adds a colour with components 0, 128 and 128. It must land in its sorted
        // place, ff008080, in every tool's list.
        d.tap(PENCIL).buy("corona:buy?id=3&cat=color&info=0,128,128&image=&icon=");
        // the rainbow first, then by hue, saturation and value
        String expected = "[fffffff6, ff000000, ffffffff, ff411e1e, ffe60000, ffff9f6b, ffffee33, "
                + "ff009e4c, ff008080, ffa585ff, ff10003d, ff5e23ff, ffff6198]";
        for (int tool : new int[] {PENCIL, CRAYON, BRUSH, FILL}) {
            d.tap(tool);
            // The panel's last child is the store icon, so it is left out.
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
        // A pixel just past the touch-down point is black, so the part up to the first move is
        // drawn.
        assertEquals(Color.BLACK, pixel(120, 100));

        // The first panel item is the rainbow.
        d.choose(0);
        View canvas = SharedLayouts.mDrawingCanvasView;
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int x = 200; x <= 400; x += 100) {
            sleep(310); // the rainbow moves on every 300 ms
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 300, 0));
        }
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 400, 300, 0));
        // The samples lie on the three moved parts, which start at x 100, 200 and 300. Since the
        // rainbow advances between moves, neighbouring samples must differ.
        int[] seen = {rainbowIndex(pixel(125, 300)), rainbowIndex(pixel(200, 300)), rainbowIndex(pixel(300, 300))};
        assertTrue(Arrays.toString(seen), seen[0] >= 0 && seen[1] >= 0 && seen[2] >= 0);
        assertTrue(Arrays.toString(seen), seen[0] != seen[1] && seen[1] != seen[2]);
    }

    /** The rainbow colour the pixel shows, give or take blending at a seam; -1 for none. */
    static int rainbowIndex(int pixel) {
        for (int i = 0; i < SharedResources.rainbow_colors.length; i++) {
            int c = SharedResources.rainbow_colors[i];
            // Alpha is ignored, and the first colour within a summed channel difference of 6 wins.
            // For example, a pixel off by 2 in each channel still matches.
            if (Math.abs(Color.red(c) - Color.red(pixel)) + Math.abs(Color.green(c) - Color.green(pixel))
                    + Math.abs(Color.blue(c) - Color.blue(pixel)) <= 6)
                return i;
        }
        return -1;
    }
}
