/*
 * Checks that the draw path through the store flow opens the drawing screen with the pencil as its
 * tool and that tool's button marked, more than twelve entries in the right-hand list, and a
 * canvas whose pixels change when a stroke is dragged across it.
 */
package com.obtevia.ui;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.obtevia.core.tool.draw.Pencil;
import com.obtevia.shared.SharedLayouts;
import com.obtevia.store.StoreFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void drawOpensHomeWithPencilThatDraws() {
        Home home = StoreFlow.homeFromDraw();

        assertTrue(SharedLayouts.mDrawingCanvasView.getDrawingTool() instanceof Pencil);
        assertNotNull(home.findViewById(HomeDriver.PENCIL).getBackground());
        assertTrue(SharedLayouts.right_scroll.getChildCount() > 12);

        Bitmap before = HomeDriver.snapshot();
        // Four x,y points, with the end point given twice, the same shape Steps.stroke uses.
        HomeDriver.touch(SharedLayouts.mDrawingCanvasView, 50, 50, 80, 60, 120, 90, 120, 90);
        assertTrue(HomeDriver.changed(before));
    }
}
