package com.obtevia.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obtevia.AppHost;
import com.obtevia.core.tool.draw.Pencil;
import com.obtevia.shared.SharedLayouts;
import com.obtevia.shared.SharedResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void drawOpensHomeWithPencilThatDraws() {
        Splash splash = AppHost.startSplash();
        AppHost.idle(Duration.ofMillis(1500));
        splash.findViewById(AppHost.id("draw_button")).performClick();
        StartDoodle startDoodle = AppHost.start(StartDoodle.class, shadowOf(splash).getNextStartedActivity());
        Home home = AppHost.start(Home.class, shadowOf(startDoodle).getNextStartedActivity());

        assertTrue(SharedLayouts.mDrawingCanvasView.getDrawingTool() instanceof Pencil);
        View pencilItem = home.findViewById(10002);
        assertNotNull(pencilItem.getBackground());
        assertTrue(SharedLayouts.right_scroll.getChildCount() > 12);

        Bitmap before = SharedResources.mBitmap.copy(Bitmap.Config.ARGB_8888, false);
        long t = SystemClock.uptimeMillis();
        View canvas = SharedLayouts.mDrawingCanvasView;
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 80, 60, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 120, 90, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 120, 90, 0));
        assertFalse(before.sameAs(SharedResources.mBitmap));
    }
}
