package com.obtevia.core.tool.movie;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.obtevia.core.tool.StoredBitmap;
import com.obtevia.core.tool.movie.action.FragmetCaptureAction;
import com.obtevia.core.tool.movie.action.MovieAction;
import com.obtevia.util.Utils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What a fragment action draws, as recorded and as read back from its JSON. */
@RunWith(RobolectricTestRunner.class)
public class MovieRulesTest {

    /** A red 4x4 fragment at (2, 2), recorded with a paint that lets half of it through. */
    static FragmetCaptureAction fragment() throws Exception {
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File png = File.createTempFile("fragment", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Paint half = new Paint();
        half.setAlpha(128);
        return new FragmetCaptureAction(0, 2, 2, new StoredBitmap(png.getPath()), half);
    }

    /** The pixel at (3, 3) of a white 8x8 picture once the action has drawn on it. */
    static int drawn(MovieAction action) {
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        action.draw(new Canvas(picture));
        return picture.getPixel(3, 3);
    }

    @Test
    public void aFragmentIsDrawnWithItsRecordedPaint() throws Exception {
        assertEquals(Color.rgb(255, 126, 126), drawn(fragment()));
    }

    @Test
    public void aFragmentReadBackFromJsonKeepsItsPaint() throws Exception {
        // as DrawingMovie.fromJSONStr restores an action
        MovieAction restored = (MovieAction) Utils.constructDefault(FragmetCaptureAction.class.getName());
        restored.fromJSON(fragment().asJsonObject());
        assertEquals(Color.rgb(255, 126, 126), drawn(restored));
    }
}
