/*
 * Tests the folder of saved drawings from end to end. It covers saving from the canvas, listing in
 * pages of three, and sharing one drawing to the club server, to the gallery or through a send
 * chooser. It also covers editing a drawing back onto the canvas, removing it after a
 * confirmation, and a failed upload with retries. Steps drives the screens and writes drawing and
 * preview files straight into the pictures folder. The clicks show each row's children in order:
 * the preview, then the share, edit and remove controls.
 */
package com.obtevia.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtevia.AppHost;
import com.obtevia.core.Constants;
import com.obtevia.shared.SharedFunctions;
import com.obtevia.shared.SharedResources;
import com.obtevia.store.StoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolderTest {

    @Test
    public void savedDrawingIsListedSharedAndEdited() throws Exception {
        Home home = Steps.openHome();
        Steps.stroke(50, 50, 150, 90);
        // The stroke runs from (50,50) to (150,90), so (100,70) is its midpoint and surely
        // painted.
        int drawn = SharedResources.mBitmap.getPixel(100, 70);
        assertNotEquals(Color.WHITE, drawn);
        Steps.save(home);
        home.findViewById(Steps.ID_CLEAR).performClick();
        // Clearing asks first; the positive answer wipes the canvas to white.
        Steps.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.WHITE, SharedResources.mBitmap.getPixel(100, 70));

        FolderActivity folder = Steps.openFolder(home);
        ViewGroup list = (ViewGroup) Steps.view(folder, "folder_panel");
        assertEquals(1, list.getChildCount());
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        assertNotNull(((ImageView) row.getChildAt(0)).getDrawable());

        // the done button opens the share pane with no drawing chosen: sharing does nothing
        Steps.view(folder, "done_btn").performClick();
        // Drains the activities started so far, so later checks see only new ones.
        while (shadowOf(folder).getNextStartedActivity() != null) {
        }
        // The dialog count before the two taps, so any new dialog would show up.
        int dialogs = ShadowDialog.getShownDialogs().size();
        Steps.view(folder, "email_btn").performClick();
        Steps.view(folder, "doodleclub_btn").performClick();
        assertNull(shadowOf(folder).getNextStartedActivity());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        Steps.view(folder, "done_btn").performClick();

        // The row's share control hides the list and shows the share panel.
        row.getChildAt(1).performClick();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, Steps.view(folder, "share_panel").getVisibility());

        // upload to the club: the confirmation toast, the drawing on the server, then the profile
        String player = SharedFunctions.getCurrentPlayerId();
        // Uploads land under a folder per player; the names already there are subtracted to find
        // the new one.
        File uploads = new File(System.getProperty("java.io.tmpdir"), "doodle-stand-in/uploads/" + player);
        List<String> before = Arrays.asList(uploads.list() != null ? uploads.list() : new String[0]);
        Steps.view(folder, "doodleclub_btn").performClick();
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        TextView toast = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
        assertEquals("Done! Your doodle is on its way.", toast.getText().toString());
        List<String> names = new ArrayList<>(Arrays.asList(uploads.list()));
        names.removeAll(before);
        assertEquals(1, names.size());
        // The drawing is fetched back from the server and must carry the drawn pixel.
        byte[] uploaded = Steps.get("http://uploads.example/doodles/" + player + "/" + names.get(0));
        Bitmap bitmap = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        assertEquals(drawn, bitmap.getPixel(100, 70));
        // After the upload, the profile page is opened as a StoreActivity expecting a result.
        Intent profile = shadowOf(folder).getNextStartedActivityForResult().intent;
        assertEquals(StoreActivity.class.getName(), profile.getComponent().getClassName());

        // save to the gallery: a PNG there, scanned
        Steps.view(folder, "device_btn").performClick();
        File[] gallery = Steps.files(Constants.EXTERNAL_STORAGE_FOLDER_GALLERY, "doodle_");
        assertEquals(1, gallery.length);
        assertEquals(drawn, BitmapFactory.decodeFile(gallery[0].getPath()).getPixel(100, 70));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(gallery[0].getAbsolutePath()));

        // share: a JPEG through the system chooser
        Steps.view(folder, "email_btn").performClick();
        Intent chooser = shadowOf(folder).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        byte[] jpeg = Files.readAllBytes(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath());
        // A JPEG file starts with the bytes 0xFF 0xD8.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        Steps.view(folder, "done_btn").performClick();
        assertEquals(View.VISIBLE, list.getVisibility());

        // edit: the drawing back on the canvas, the folder closed
        row.getChildAt(2).performClick();
        // Editing closes the folder and puts the saved drawing back on the canvas.
        AppHost.waitFor(folder::isFinishing);
        assertEquals(drawn, SharedResources.mBitmap.getPixel(100, 70));
    }

    @Test
    public void foldersPagesByThreeAndPairsEachPreviewWithItsDrawing() throws Exception {
        Home home = Steps.openHome();
        // Seven drawings, one solid colour each, with timestamps one millisecond apart.
        int[] colors = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.GRAY };
        long ms = 1700000000000L;
        for (int i = 0; i < colors.length; i++) {
            Steps.writeDrawing(ms + i, colors[i]);
        }
        // an upload from the folder leaves drawings with no preview
        Steps.writePng(new File(Constants.EXTERNAL_STORAGE_FOLDER_PICTURES, "export_" + (ms + 100) + ".png"), Color.BLACK, 40);

        FolderActivity folder = Steps.openFolder(home);
        ViewGroup list = (ViewGroup) Steps.view(folder, "folder_panel");
        View load = Steps.view(folder, "load");
        // Three rows per page: 3, then 6, then 7, and the load button hides when none remain.
        assertEquals(3, list.getChildCount());
        load.performClick();
        assertEquals(6, list.getChildCount());
        assertEquals(View.VISIBLE, load.getVisibility());
        load.performClick();
        assertEquals(7, list.getChildCount());
        assertEquals(View.GONE, load.getVisibility());

        // For each row, the preview colour must equal the colour of the drawing saved from its
        // share panel, which proves each preview is paired with its own drawing.
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            int preview = ((BitmapDrawable) ((ImageView) row.getChildAt(0)).getDrawable()).getBitmap().getPixel(0, 0);
            row.getChildAt(1).performClick();
            Steps.view(folder, "device_btn").performClick();
            File[] gallery = Steps.files(Constants.EXTERNAL_STORAGE_FOLDER_GALLERY, "doodle_");
            assertEquals(preview, Steps.colorOf(gallery[0]));
            // Deleted so that the next row's saved file is the only doodle_ file.
            gallery[0].delete();
            Steps.view(folder, "done_btn").performClick();
        }
    }

    @Test
    public void removeAfterConfirmDeletesThePreviewAndItsDrawing() throws Exception {
        Home home = Steps.openHome();
        Steps.writeDrawing(1700000000001L, Color.RED);
        Steps.writeDrawing(1700000000002L, Color.BLUE);
        FolderActivity folder = Steps.openFolder(home);
        ViewGroup row = (ViewGroup) ((ViewGroup) Steps.view(folder, "folder_panel")).getChildAt(0);
        // The colour of the row about to be removed, to check that it is the one that goes.
        int removed = ((BitmapDrawable) ((ImageView) row.getChildAt(0)).getDrawable()).getBitmap().getPixel(0, 0);

        row.getChildAt(3).performClick();
        // Cancelling keeps both previews.
        Steps.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, Steps.files(Constants.EXTERNAL_STORAGE_FOLDER_PICTURES, "preview_").length);
        row.getChildAt(3).performClick();
        Steps.answer(DialogInterface.BUTTON_POSITIVE);
        // Confirming removes the drawing and closes the folder.
        AppHost.waitFor(folder::isFinishing);

        File[] previews = Steps.files(Constants.EXTERNAL_STORAGE_FOLDER_PICTURES, "preview_");
        File[] drawings = Steps.files(Constants.EXTERNAL_STORAGE_FOLDER_PICTURES, "export_");
        assertEquals(1, previews.length);
        assertEquals(1, drawings.length);
        // The preview left is not the removed one, and its drawing has the same colour.
        assertNotEquals(removed, Steps.colorOf(previews[0]));
        assertEquals(Steps.colorOf(previews[0]), Steps.colorOf(drawings[0]));
    }

    @Test
    public void failedUploadShowsTheErrorAndRetriesThenAsks() throws Exception {
        Home home = Steps.openHome();
        Steps.writeDrawing(1700000000001L, Color.RED);
        FolderActivity folder = Steps.openFolder(home);
        ((ViewGroup) ((ViewGroup) Steps.view(folder, "folder_panel")).getChildAt(0)).getChildAt(1).performClick();

        // a player id the server refuses (the id is kept on the device, so it is given back after)
        String own = SharedFunctions.getCurrentPlayerId();
        SharedFunctions.generatePlayerIdIfNeeded(home, "..");
        try {
            Steps.view(folder, "doodleclub_btn").performClick();
            // The dialog asking to retry appears after the automatic retries have all failed.
            AppHost.waitFor(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
                    .equals("You have a connection Error .. Are you sure you want to retry ? "));
        } finally {
            SharedFunctions.generatePlayerIdIfNeeded(home, own);
        }
        // the first try and three automatic retries, each with its error toast
        assertEquals(4, ShadowToast.shownToastCount());
        // The latest toast is the connection error text.
        assertEquals("Connection Error !!!", ShadowToast.getTextOfLatestToast());
    }
}
