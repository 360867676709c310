/*
 * Uses each tool of the drawing screen's bottom bar the way a person would, through HomeDriver. A
 * test taps a tool, picks from the panel the tool opens, draws or taps on the canvas, and then
 * reads canvas pixels to check the result. Purchases go through the driver's buy with store pseudo
 * URLs, after which the panels hold more entries. Pixel checks compare colours by their distance
 * on each channel. The After method resets shared static state, and every test runs with the
 * HomeDriver.ManagedDialogs shadow installed.
 */
package com.obtevia.ui;

import static com.obtevia.AppHost.id;
import static com.obtevia.AppHost.waitFor;
import static com.obtevia.ui.HomeDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.obtevia.core.Constants;
import com.obtevia.core.StampView;
import com.obtevia.shared.SharedLayouts;
import com.obtevia.shared.SharedResources;
import com.obtevia.store.StoreActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** Each tool of the drawing screen's bottom bar, used as a person uses it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeDriver.ManagedDialogs.class)
public class HomeToolsTest {

    /**
     * TEAL is the colour the purchase URL with info=0,128,128 adds, so chooseColour(TEAL) can only
     * find it after that purchase.
     */
    static final int RED = Color.rgb(230, 0, 0), TEAL = Color.rgb(0, 128, 128);

    /** Whether the pixel moved from white towards the colour. */
    static boolean towards(int pixel, int colour) {
        // White counts as reached at once, because nothing is nearer to white than white. For any
        // other colour the pixel must be closer to it than white is. For RED (230,0,0), white lies
        // 25+255+255=535 away, so a pixel of (240,120,120), at 10+120+120=250, passes.
        return colour == Color.WHITE || dist(pixel, colour) < dist(Color.WHITE, colour);
    }

    /**
     * Sum of the absolute red, green and blue differences, with alpha ignored. It runs from 0 for
     * equal colours to 765 between black and white.
     */
    static int dist(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b));
    }

    @After
    public void leaveTheStateOfANewProcess() {
        // Runs after every test, pass or fail. Statics stay in the one JVM from test to test, so
        // without this reset the next test would inherit this one's state.
        HomeDriver.resetSharedState();
    }

    @Test
    public void pencilCrayonAndBrushPaintWithEachColourOfTheirLists() {
        HomeDriver d = HomeDriver.open();
        // Each tool gets its own column, centred at x 130, 390 and 650, and each line is 200 px
        // long, so the three tools never paint over each other.
        int[] tools = {PENCIL, CRAYON, BRUSH};
        for (int k = 0; k < 3; k++) {
            d.tap(tools[k]);
            assertEquals(13, panel().getChildCount()); // 12 colours and the store icon
            int x = 130 + 260 * k;
            for (int i = 0; i < 12; i++) {
                // Rows run from y 15 to 455, 40 px apart, so the twelve lines stay separate.
                int y = 15 + 40 * i;
                d.choose(i).line(x - 100, y, x + 100, y);
                // Entry 0 is the rainbow, whose colour changes along the stroke, so the only check
                // is that the pixel is no longer white.
                if (i == 0) {
                    assertEquals(SharedResources.COLOR_RAINBOW, colourOf(0));
                    assertNotEquals(Color.WHITE, pixel(x, y));
                } else if (tools[k] == BRUSH) {
                    assertTrue(i + ": " + Integer.toHexString(pixel(x, y)), towards(pixel(x, y), colourOf(i)));
                } else {
                    assertTrue(i + ": " + Integer.toHexString(pixel(x, y)), dist(pixel(x, y), colourOf(i)) <= 3);
                }
            }
        }
    }

    @Test
    public void aPurchasedColourJoinsEachListAndPaints() {
        HomeDriver d = HomeDriver.open();
        // Buying once, from the pencil panel, adds the colour to all three tools' lists, and each
        // panel grows from 13 entries to 14.
        d.tap(PENCIL).buy("corona:buy?id=3&cat=color&info=0,128,128&image=&icon=");
        int[] tools = {PENCIL, CRAYON, BRUSH};
        for (int k = 0; k < 3; k++) {
            d.tap(tools[k]);
            assertEquals(14, panel().getChildCount());
            // Each tool draws its line at its own y (100, 200, 300), and the centre pixel at x 400
            // is the one checked.
            int y = 100 + 100 * k;
            d.chooseColour(TEAL).line(100, y, 700, y);
            assertTrue(tools[k] == BRUSH ? towards(pixel(400, y), TEAL) : pixel(400, y) == TEAL);
            // Finds the panel row that holds the purchased colour, so its icon can be inspected.
            int row = 0;
            while (colourOf(row) != TEAL)
                row++;
            // its icon is the picture downloaded for this tool
            ImageView icon = (ImageView) ((ViewGroup) panel().getChildAt(row)).getChildAt(0);
            assertEquals(96, icon.getDrawable().getIntrinsicWidth());
        }
    }

    @Test
    public void sizeDialogSetsTheStrokeAndTheOpacityDialogComesOncePurchased() {
        // Before the opacity item is bought, the pencil shows only the size control.
        HomeDriver d = HomeDriver.open();
        d.tap(PENCIL).chooseColour(Color.BLACK);
        assertEquals(View.VISIBLE, d.home.findViewById(SIZE).getVisibility());
        assertEquals(View.GONE, d.home.findViewById(OPACITY).getVisibility());

        // setControl returns the SeekBar it moved, so the size range can be read back from it.
        // Size runs from 0 to 10.
        assertEquals(10, d.setControl(SIZE, 10).getMax());
        d.line(100, 100, 700, 100);
        // At the largest size the stroke is at least 50 px thick at x 400. At size 0 it is at most
        // 6.
        assertTrue(thickness(400, 100) >= 50);
        d.setControl(SIZE, 0);
        d.line(100, 250, 700, 250);
        assertTrue(thickness(400, 250) <= 6);

        d.buy("corona:buy?id=8&cat=opacity&info=&image=&icon=");
        assertEquals(View.VISIBLE, d.home.findViewById(OPACITY).getVisibility());
        // Black at opacity 128 out of 255, laid over white, gives 255 × (1 − 128/255) = 127 in
        // each channel. Equal red and blue shows the result is a grey, not a tint.
        SeekBar opacity = d.setControl(OPACITY, 128);
        assertEquals(255, opacity.getMax());
        d.setControl(SIZE, 4);
        d.line(100, 400, 700, 400);
        assertEquals(127, Color.red(pixel(400, 400)), 2);
        assertEquals(Color.red(pixel(400, 400)), Color.blue(pixel(400, 400)));
    }

    /**
     * Counts the non-white pixels in column x from y−40 to y+40, so the result is at most 81.
     * Strokes 150 px apart never count toward each other.
     */
    static int thickness(int x, int y) {
        int n = 0;
        for (int yy = y - 40; yy <= y + 40; yy++)
            if (pixel(x, yy) != Color.WHITE)
                n++;
        return n;
    }

    @Test
    public void builtInAndPurchasedMarkersEachDrawWithTheirOwnTool() {
        // Nine purchased marker categories, each passed as info. Together with the six built-in
        // markers and the store icon, the panel holds 16 entries.
        HomeDriver d = HomeDriver.open();
        String[] bought = {"crayon", "snowflake", "spiral", "burst", "distortion", "blur", "brick",
                "neon_sparks", "neon_lightning"};
        for (String category : bought)
            d.tap(MARKER).buy("corona:buy?id=7&cat=marker&info=" + category + "&image=&icon=marker_extra.png");
        // The expected tool class for each panel position: the built-in markers in panel order
        // first, then the purchases in the order they were bought.
        String[] tools = {"MarkerHeart", "MarkerStar", "MarkerCircle", "MarkerNuclear", "MarkerNeon",
                "MarkerGlitter", "MarkerCrayon", "MarkerSnowFlake", "MarkerSpiral", "MarkerBurst",
                "DistortionTool", "BlurringTool", "BrickTool", "MarkerNeonSparks", "MarkerNeonLightning"};
        // black bars across the strokes, for the tools that rework the pixels under them
        d.tap(PENCIL).chooseColour(Color.BLACK);
        // Vertical bars at x 200, 400 and 600 that run past the top and bottom edges, so every
        // marker line from x 100 to 700 crosses all three.
        for (int x = 200; x <= 600; x += 200)
            d.line(x, -10, x, 490);

        d.tap(MARKER);
        assertEquals(16, panel().getChildCount());
        String[] builtIn = {"heart", "star", "circle", "nuclear", "neon", "glitter"};
        // Marker i draws at y = 16 + 30i, from 16 to 436, so no two strokes overlap.
        for (int i = 0; i < 15; i++) {
            // The tool is tapped again each round so the panel shows the marker list once more.
            // Choosing a marker switches the panel to its colours, which is where
            // chooseColour(RED) picks.
            d.tap(MARKER);
            assertEquals(i < 6 ? builtIn[i] : bought[i - 6], panel().getChildAt(i).getTag());
            d.choose(i).chooseColour(RED);
            assertEquals(tools[i], SharedLayouts.mDrawingCanvasView.getDrawingTool().getClass().getSimpleName());
            Bitmap before = snapshot();
            int y = 16 + 30 * i;
            d.line(100, y, 700, y);
            assertTrue(tools[i], changed(before));
            // Only the first four markers are required to put RED at the stroke's start. For the
            // others it is enough that the canvas changed.
            if (i < 4)
                assertEquals(tools[i], RED, pixel(100, y)); // the first shape, in the chosen colour
        }
    }

    @Test
    public void stampsShowWhereTappedScaleRotateDragCloseAndBurnIn() {
        // One stamp panel entry is the store icon.
        HomeDriver d = HomeDriver.open();
        d.tap(STAMP);
        assertEquals(6, panel().getChildCount());
        d.choose(0).tapCanvas(200, 200);
        StampView stamp = SharedResources.customStamp;
        assertSame(SharedLayouts.parent, stamp.getParent());
        // A left edge of 145 for a tap at x 200 means the stamp reaches 55 px to each side of the
        // tap.
        assertEquals(145, stamp.getLeftTop().x, 1); // centred on the tap
        SeekBar zoom = SharedLayouts.parent.findViewById(id("zoom_bar"));
        SeekBar rotate = SharedLayouts.parent.findViewById(id("rotate_bar"));
        zoom.setProgress(100);
        rotate.setProgress(90);
        assertEquals(1.5f, stamp.getScale().x, 0.01f);
        assertEquals(90f, stamp.getRotateDegree(), 0.01f);

        // a drag held longer than a tap moves it
        long t = SystemClock.uptimeMillis();
        stamp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        stamp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 110, 60, 0));
        sleep(250);
        stamp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 110, 60, 0));
        idle(100);
        assertSame(stamp, SharedResources.customStamp);
        // The move by (100, 50) shifts the left top from 145 to 245 in x and places it at 195 in
        // y.
        assertEquals(245, stamp.getLeftTop().x, 1);
        assertEquals(195, stamp.getLeftTop().y, 1);

        // a short tap burns it into the canvas
        touch(stamp, 10, 10, 10, 10);
        idle(100);
        assertNull(SharedResources.customStamp);
        assertNull(stamp.getParent());
        // A point inside the moved stamp now carries its colour in the canvas, and the spot where
        // the stamp first sat is still white.
        assertEquals(Color.rgb(229, 57, 53), pixel(300, 250));
        assertEquals(Color.WHITE, pixel(200, 200));

        d.buy("corona:buy?id=9&cat=stamp&info=&image=stamp_extra.png&icon=stamp_extra_icon.png").tap(STAMP);
        assertEquals(7, panel().getChildCount());
        sleep(1001); // taps on the stamp list closer than a second apart are ignored
        d.choose(5).tapCanvas(600, 200);
        Bitmap before = snapshot();
        // Closing removes the stamp without drawing it, which is why the snapshot must show no
        // change.
        SharedLayouts.parent.findViewById(id("close_stamp")).performClick();
        idle(100);
        assertNull(SharedResources.customStamp);
        assertFalse(changed(before));
        sleep(1001);
        d.choose(5).tapCanvas(600, 200);
        // Four numbers make a single point that is pressed and released, which is the short tap
        // that burns the stamp in.
        touch(SharedResources.customStamp, 10, 10, 10, 10);
        idle(100);
        assertEquals(Color.rgb(142, 36, 170), pixel(600, 200));
    }

    @Test
    public void builtInAndPurchasedBackgroundsAreDrawnOntoTheCanvas() {
        HomeDriver d = HomeDriver.open();
        // The background is bought from the canvas panel, and the panel is tapped again to open it
        // with the new entry.
        d.tap(CANVAS).buy("corona:buy?id=11&cat=bg&info=&image=bg_extra.png&icon=bg_extra_icon.png").tap(CANVAS);
        assertEquals(7, panel().getChildCount()); // the purchased one first, five built-in, store
        d.choose(1);
        // The background does not appear immediately, so waitFor polls until the centre pixel is
        // no longer white before the exact colour is checked.
        waitFor(() -> pixel(400, 240) != Color.WHITE);
        assertEquals(Color.rgb(215, 203, 184), pixel(400, 240));
        d.choose(0);
        // This wait ends only once the centre pixel leaves the first background's colour, which
        // means the purchased one has replaced it.
        waitFor(() -> pixel(400, 240) != Color.rgb(215, 203, 184));
        assertEquals(Color.rgb(149, 117, 205), pixel(400, 240));
    }

    @Test
    public void fillBucketFillsTheTouchedAreaWithTheColourOrTheRainbow() {
        HomeDriver d = HomeDriver.open();
        // A line from x −20 to 820 runs past both edges of the canvas and splits it into an upper
        // region and a lower one.
        d.tap(PENCIL).chooseColour(Color.BLACK).line(-20, 200, 820, 200);
        d.tap(FILL);
        assertEquals(13, panel().getChildCount());
        d.chooseColour(RED).tapCanvas(400, 100);
        waitFor(() -> pixel(400, 100) != Color.WHITE);
        assertEquals(RED, pixel(400, 100));
        // The fill reaches the far corner of the upper region but stops at the line, so the lower
        // region stays white.
        assertEquals(RED, pixel(5, 5));
        assertEquals(Color.WHITE, pixel(400, 300));

        d.choose(0).tapCanvas(400, 300);
        waitFor(() -> pixel(400, 300) != Color.WHITE);
        // the rainbow runs from the touched point, once every 200 px
        assertEquals(SharedResources.rainbow_colors[0], pixel(400, 300));
        assertEquals(SharedResources.rainbow_colors[3], pixel(500, 300));
    }

    @Test
    public void builtInAndPurchasedFiltersEachChangeTheCanvas() {
        HomeDriver d = HomeDriver.open();
        // Eleven thick vertical lines in colours 1 to 11, at x 110 to 710, give every filter
        // something to change.
        d.tap(PENCIL).setControl(SIZE, 10);
        for (int i = 1; i < 12; i++)
            d.choose(i).line(50 + 60 * i, 20, 50 + 60 * i, 400);
        // Five purchases with ids 26 to 30 and info 6 to 10. The panel then holds 11 entries, and
        // the first ten are tagged 1 to 10 in order.
        for (int id = 6; id <= 10; id++)
            d.tap(FILTERS).buy("corona:buy?id=" + (20 + id) + "&cat=filters&info=" + id + "&image=&icon=");
        d.tap(FILTERS);
        assertEquals(11, panel().getChildCount());
        for (int i = 0; i < 10; i++) {
            assertEquals(i + 1, panel().getChildAt(i).getTag());
            Bitmap before = snapshot();
            d.choose(i);
            // before is captured after the previous filter, so each filter must change the canvas
            // further.
            waitFor(() -> changed(before));
        }
    }

    @Test
    public void photoToolComesOncePurchasedAndShowsThePickedImageAsAStamp() throws Exception {
        HomeDriver d = HomeDriver.open();
        // The photos button does not exist until the phototool item has been bought.
        assertNull(d.home.findViewById(PHOTOS));
        d.buy("corona:buy?id=5&cat=phototool&info=&image=&icon=");
        d.tap(PHOTOS);
        // The tap starts an image picker for a result. The test answers it with a PNG it writes
        // itself.
        ShadowActivity.IntentForResult pick = shadowOf(d.home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        File png = new File(d.home.getCacheDir(), "picked.png");
        // The picture is solid blue, so any pixel of the stamp, once burnt in, reads exactly blue.
        Bitmap picture = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        d.returnFrom(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        StampView stamp = SharedResources.customStamp;
        assertSame(SharedLayouts.parent, stamp.getParent());
        touch(stamp, 10, 10, 10, 10);
        idle(100);
        assertEquals(Color.BLUE, pixel(400, 240)); // shown, then burnt in, at the centre
    }

    @Test
    public void eraserHasThreeSizes() {
        HomeDriver d = HomeDriver.open();
        // A thick black line across the full width at y 240 gives each eraser size something to
        // erase.
        d.tap(PENCIL).chooseColour(Color.BLACK).setControl(SIZE, 10);
        d.line(-20, 240, 820, 240);
        d.tap(ERASER);
        assertEquals(3, panel().getChildCount());
        int[] widths = new int[3];
        for (int i = 0; i < 3; i++) {
            int x = 200 + 200 * i;
            d.choose(i).line(x, 150, x, 330);
            // Counts white pixels in an 81 px window across the line at x. The widths must be
            // above zero and grow with the eraser's index.
            for (int xx = x - 40; xx <= x + 40; xx++)
                if (pixel(xx, 240) == Color.WHITE)
                    widths[i]++;
        }
        assertTrue(Arrays.toString(widths), 0 < widths[0] && widths[0] < widths[1] && widths[1] < widths[2]);
    }

    @Test
    public void undoAndRedoStepThroughTheStrokes() {
        HomeDriver d = HomeDriver.open();
        d.tap(PENCIL).chooseColour(Color.BLACK).line(100, 100, 700, 100);
        // After each stroke, 900 ms of idle time passes before anything else happens, and the undo
        // checks below expect one step per stroke.
        idle(900);
        d.line(100, 300, 700, 300);
        idle(900);
        d.tap(UNDO);
        assertEquals(Color.BLACK, pixel(400, 100));
        assertEquals(Color.WHITE, pixel(400, 300));
        d.tap(UNDO);
        assertEquals(Color.WHITE, pixel(400, 100));
        // Two redos bring both strokes back.
        d.tap(REDO).tap(REDO);
        assertEquals(Color.BLACK, pixel(400, 100));
        assertEquals(Color.BLACK, pixel(400, 300));
    }

    @Test
    public void zoomInAtATappedPointDrawZoomedAndResetOnTheSecondTap() {
        HomeDriver d = HomeDriver.open();
        d.tap(PENCIL).chooseColour(Color.BLACK).tap(ZOOM);
        // The bottom bar is hidden while zoom waits for a point, and it returns after the tap and
        // 1100 ms.
        assertEquals(View.GONE, SharedLayouts.bottom_scroll.getVisibility());
        d.tapCanvas(200, 200);
        idle(1100);
        assertEquals(View.VISIBLE, SharedLayouts.bottom_scroll.getVisibility());
        d.line(300, 300, 400, 300); // twice the size around (200, 200)
        assertEquals(Color.BLACK, pixel(250, 250));
        // Zoomed twice around (200, 200), screen x 300 to 400 maps to canvas x 250 to 300, and
        // screen y 300 maps to 250. So (250, 250) is black and (350, 300) stays white.
        assertEquals(Color.WHITE, pixel(350, 300));

        // The second zoom tap returns the view to 1:1, so screen points land on the same canvas
        // points.
        d.tap(ZOOM);
        idle(1100);
        d.line(300, 400, 400, 400);
        assertEquals(Color.BLACK, pixel(350, 400));
    }

    @Test
    public void saveWritesThePictureItsPreviewAndMovieThenSaysSo() {
        HomeDriver d = HomeDriver.open();
        d.tap(PENCIL).chooseColour(Color.BLACK).line(100, 100, 700, 100);
        // waitFor keeps reading the latest dialog until its message is the saved text.
        d.tap(SAVE);
        waitFor(() -> "Your doodle was saved.".equals(
                String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        String[] pictures = new File(Constants.EXTERNAL_STORAGE_FOLDER_PICTURES).list();
        String[] movies = new File(Constants.EXTERNAL_STORAGE_FOLDER_MOVIES).list();
        Arrays.sort(pictures);
        assertEquals(2, pictures.length);
        // Sorting puts export_ before preview_. The time is cut out of export_<time>.png by
        // dropping 7 characters at the front and 4 at the end, and the preview and the movie must
        // carry the same time.
        String time = pictures[0].substring(7, pictures[0].length() - 4);
        assertEquals("export_" + time + ".png", pictures[0]);
        assertEquals("preview_" + time + ".png", pictures[1]);
        assertArrayEquals(new String[] {"export_" + time + "_movie.txt"}, movies);
        Bitmap saved = BitmapFactory.decodeFile(Constants.EXTERNAL_STORAGE_FOLDER_PICTURES + "/" + pictures[0]);
        // The export is the full 800 px wide, and the preview is a fifth of that, 160 px.
        assertEquals(800, saved.getWidth());
        assertEquals(Color.BLACK, saved.getPixel(400, 100));
        Bitmap preview = BitmapFactory.decodeFile(Constants.EXTERNAL_STORAGE_FOLDER_PICTURES + "/" + pictures[1]);
        assertEquals(160, preview.getWidth());
    }

    @Test
    public void newDrawingAfterTheConfirmDialog() {
        HomeDriver d = HomeDriver.open();
        d.tap(PENCIL).chooseColour(Color.BLACK).line(100, 100, 700, 100);
        idle(900);
        d.tap(CLEAR);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to start a new doodle ? ", shadowOf(confirm).getMessage());
        // The negative button keeps the drawing.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertEquals(Color.BLACK, pixel(400, 100));

        d.tap(CLEAR);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(Color.WHITE, pixel(400, 100));
        d.tap(UNDO); // a new drawing has no steps to undo
        assertEquals(Color.WHITE, pixel(400, 100));
    }

    @Test
    public void theStoreIconAtTheEndOfAPanelOpensTheStoreOnItsCategory() {
        HomeDriver d = HomeDriver.open();
        // MARKER appears twice. At index 4 its own list ends in the store icon. At index 8 a
        // marker is chosen first, so the icon ends that marker's colour list and opens the colors
        // category.
        int[] tools = {PENCIL, CRAYON, BRUSH, FILL, MARKER, STAMP, CANVAS, FILTERS, MARKER};
        String[] categories = {"colors", "colors", "colors", "colors", "marker", "stamp", "bg", "filters", "colors"};
        for (int i = 0; i < tools.length; i++) {
            d.tap(tools[i]);
            if (i == 8)
                d.choose(0); // a chosen marker shows its colour list
            // choose(-1) is how the test taps the store icon at the end of the panel.
            d.choose(-1);
            ShadowActivity.IntentForResult store = shadowOf(d.home).getNextStartedActivityForResult();
            assertEquals(StoreActivity.class.getName(), store.intent.getComponent().getClassName());
            assertEquals(categories[i], store.intent.getStringExtra("extra_store_category"));
            // Every panel opens the store with request code 1.
            assertEquals(1, store.requestCode);
        }
    }
}
