/*
 * Drives the drawing screen through view ids and files instead of the driver's tool calls. It
 * opens Home, answers dialogs, strokes the canvas, saves and waits for the movie file, and opens
 * the folder screen. It also writes saved drawings the way the save tool names them and fetches
 * files from the upload server. Several steps drain the main looper after acting, so the work they
 * post has run before the caller checks.
 */
package com.obtevia.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;

import com.obtevia.AppHost;
import com.obtevia.core.Constants;
import com.obtevia.shared.SharedLayouts;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Steps shared by the folder, Unity and playback tests. */
class Steps {

    /**
     * View ids the tests look up on Home for the save, close, submit, clear and folder buttons.
     */
    static final int ID_SAVE = 10013, ID_CLOSE = 10015, ID_SUBMIT = 10016, ID_CLEAR = 10020, ID_FOLDER = 10021;

    static Home openHome() {
        return HomeDriver.open().home;
    }

    /** Answers the latest alert dialog, and lets its answer run. */
    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View view(Activity activity, String idName) {
        return activity.findViewById(AppHost.id(idName));
    }

    static void stroke(int x0, int y0, int x1, int y1) {
        // Start, midpoint and end, with the end repeated. (50,50) to (150,90) passes through
        // (100,70), using integer division for the midpoint.
        HomeDriver.touch(SharedLayouts.mDrawingCanvasView, x0, y0, (x0 + x1) / 2, (y0 + y1) / 2, x1, y1, x1, y1);
    }

    /** The save tool, waited for until its files are written. */
    static void save(Home home) throws InterruptedException {
        // The movies are counted before the click, so the wait ends on a new export_ file even
        // when earlier saves left some behind.
        final int before = files(Constants.EXTERNAL_STORAGE_FOLDER_MOVIES, "export_").length;
        home.findViewById(ID_SAVE).performClick();
        AppHost.waitFor(() -> files(Constants.EXTERNAL_STORAGE_FOLDER_MOVIES, "export_").length > before);
        // Drains the main looper once the file exists, so work posted during the save has run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static FolderActivity openFolder(Home home) {
        home.findViewById(ID_FOLDER).performClick();
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        return AppHost.start(FolderActivity.class, intent);
    }

    static File[] files(String dir, String prefix) {
        File[] files = new File(dir).listFiles((d, name) -> name.startsWith(prefix));
        // listFiles gives null when the folder is missing or unreadable. An empty array lets
        // callers use length and indexes without a null check.
        return files != null ? files : new File[0];
    }

    /** A saved drawing as the save tool names it: a drawing and its preview, in one colour. */
    static void writeDrawing(long ms, int color) throws IOException {
        // The drawing is 40 px square and the preview 8 px, both in one colour, so colorOf can
        // read either one back from pixel (0, 0).
        writePng(new File(Constants.EXTERNAL_STORAGE_FOLDER_PICTURES, "export_" + ms + ".png"), color, 40);
        writePng(new File(Constants.EXTERNAL_STORAGE_FOLDER_PICTURES, "preview_" + ms + ".png"), color, 8);
    }

    static void writePng(File file, int color, int side) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    static int colorOf(File png) {
        return BitmapFactory.decodeFile(png.getPath()).getPixel(0, 0);
    }

    /** The body of a GET, or null when the server has nothing there. */
    static byte[] get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Any status other than 200 returns null without reading a body.
        if (connection.getResponseCode() != 200) {
            return null;
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies until read returns −1 at the end of the stream. A read of 0 also stops the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
