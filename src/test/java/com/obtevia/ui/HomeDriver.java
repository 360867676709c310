package com.obtevia.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.obtevia.AppHost;
import com.obtevia.shared.SharedLayouts;
import com.obtevia.shared.SharedResources;
import com.obtevia.store.StoreActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

import java.time.Duration;

/**
 * Drives the drawing screen as a person does: taps tools of the bottom bar and items of the right
 * panel, touches the canvas, and buys through the store, which returns to the screen.
 */
public class HomeDriver {

    public static final int SIZE = 10001, PENCIL = 10002, STAMP = 10003, ERASER = 10004,
            CRAYON = 10005, BRUSH = 10006, MARKER = 10007, CANVAS = 10008, UNDO = 10009,
            ZOOM = 10011, SAVE = 10013, FILL = 10018, FILTERS = 10019, CLEAR = 10020,
            PHOTOS = 10022, REDO = 10024, OPACITY = 10025;

    public final Home home;
    private final ActivityController<Home> controller;

    private HomeDriver(ActivityController<Home> controller) {
        this.controller = controller;
        this.home = controller.get();
    }

    /** Opens the drawing screen as the app opens it, on a new device. */
    public static HomeDriver open() {
        resetSharedState();
        AppHost.prepareDevice();
        return new HomeDriver(Robolectric.buildActivity(Home.class,
                new Intent(AppHost.context(), Home.class)).setup());
    }

    /**
     * Puts the drawing state that the app keeps in statics back as a new process has it, for the
     * tests that run after in the same JVM.
     */
    public static void resetSharedState() {
        SharedResources.lastSelectTool = 0;
        SharedResources.strokeSize = 1f;
        SharedResources.rgbColor = 0;
        SharedResources.zoomedIn = false;
        SharedResources.scale = 1f;
        SharedResources.touchToZoom = true;
        SharedResources.selected_stamp_id = null;
        SharedResources.customStamp = null;
        SharedLayouts.mStampControlPanel = null;
        try {
            java.lang.reflect.Field unity = Home.class.getDeclaredField("sIsCalledFromUnity");
            unity.setAccessible(true);
            unity.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public HomeDriver tap(int toolId) {
        home.findViewById(toolId).performClick();
        idle(10);
        return this;
    }

    public static ViewGroup panel() {
        return SharedLayouts.right_scroll;
    }

    /** Taps the i-th item of the right panel; -1 is the last one. */
    public HomeDriver choose(int i) {
        panel().getChildAt(i < 0 ? panel().getChildCount() + i : i).performClick();
        idle(10);
        return this;
    }

    /** The colour of the i-th row of a colour list, as its icon's tag holds it. */
    public static int colourOf(int i) {
        return Integer.parseInt((String) ((ViewGroup) panel().getChildAt(i)).getChildAt(0).getTag());
    }

    public HomeDriver chooseColour(int colour) {
        for (int i = 0; i < panel().getChildCount() - 1; i++) {
            if (colourOf(i) == colour)
                return choose(i);
        }
        throw new AssertionError("no colour " + Integer.toHexString(colour));
    }

    /** Opens the dialog of a right panel control (SIZE or OPACITY) and moves its bar. */
    public SeekBar setControl(int controlId, int progress) {
        home.findViewById(controlId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        SeekBar bar = dialog.findViewById(AppHost.id("size_seekbar"));
        bar.setProgress(progress);
        dialog.dismiss();
        return bar;
    }

    public static int pixel(int x, int y) {
        return SharedResources.mBitmap.getPixel(x, y);
    }

    public static Bitmap snapshot() {
        return SharedResources.mBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    public static boolean changed(Bitmap before) {
        return !before.sameAs(SharedResources.mBitmap);
    }

    /** Touches a view along the points (x0, y0, x1, y1, ...): down, moves, up. */
    public static void touch(View view, float... xy) {
        long t = SystemClock.uptimeMillis();
        int n = xy.length / 2;
        for (int i = 0; i < n; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, action, xy[2 * i], xy[2 * i + 1], 0));
        }
    }

    public HomeDriver stroke(float... xy) {
        touch(SharedLayouts.mDrawingCanvasView, xy);
        return this;
    }

    /** A straight stroke from (x0, y0) to (x1, y1) in 10 px moves. */
    public HomeDriver line(int x0, int y0, int x1, int y1) {
        int n = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / 10 + 1;
        float[] xy = new float[2 * (n + 1)];
        for (int i = 0; i <= n; i++) {
            xy[2 * i] = x0 + (x1 - x0) * i / (float) n;
            xy[2 * i + 1] = y0 + (y1 - y0) * i / (float) n;
        }
        return stroke(xy);
    }

    public HomeDriver tapCanvas(float x, float y) {
        return stroke(x, y, x, y);
    }

    /** Lets app time pass on the main looper (posted work, the undo store's delay). */
    public static void idle(long ms) {
        AppHost.idle(Duration.ofMillis(ms));
    }

    /** Lets wall-clock time pass, which the app's tap throttles and timers read. */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Buys through the store as the app does: the store icon at the end of the current panel opens
     * the store, which returns the purchase for download; the screen comes back and downloads it.
     */
    public HomeDriver buy(String coronaBuyUrl) {
        choose(-1);
        return returnFrom(shadowOf(home).getNextStartedActivityForResult(), 4,
                StoreActivity.prepareDataForDownload(coronaBuyUrl, home));
    }

    /** The started screen returns its result; waits for a download dialog it shows to close. */
    public HomeDriver returnFrom(ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        controller.pause().stop();
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(home).receiveResult(started.intent, resultCode, data);
        Dialog shown = ShadowDialog.getLatestDialog();
        controller.restart().resume();
        AppHost.waitFor(() -> shown == before || !shown.isShowing());
        return this;
    }

    /**
     * The host's part: Robolectric's Activity keeps managed dialogs apart from Android's, calling
     * onPrepareDialog before the dialog has made its views, and only once. This lets Android's own
     * managed-dialog code run instead.
     */
    @Implements(Activity.class)
    public static class ManagedDialogs extends ShadowActivity {
        @RealObject
        Activity activity;

        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            return Reflector.reflector(Real.class, activity).showDialog(id, args);
        }

        @Implementation
        protected void showDialog(int id) {
            showDialog(id, null);
        }

        @Implementation
        protected void dismissDialog(int id) {
            Reflector.reflector(Real.class, activity).dismissDialog(id);
        }

        @ForType(Activity.class)
        interface Real {
            @Direct
            boolean showDialog(int id, Bundle args);

            @Direct
            void dismissDialog(int id);
        }
    }
}
