/*
 * Drives quest mode the way the app reaches it. The test presses Play and waits past the loading
 * dialog, then opens the profile page in the store screen. A quest link is passed to that page's
 * WebViewClient, and the store's result is handed back to the drawing screen. The tests then check
 * what the quest's URL parameters do to the canvas, the toolbar, the tutorial arrows and the
 * description dialog. The submit path is followed to the exported picture, the stamp item and the
 * quest record kept in files under StoreFlow.STAND_IN. The steps shared with the store tests come
 * from StoreFlow.
 */
package com.obtevia.store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.obtevia.AppHost;
import com.obtevia.core.Constants;
import com.obtevia.db.StoreHelper;
import com.obtevia.modules.Item;
import com.obtevia.shared.SharedFunctions;
import com.obtevia.shared.SharedLayouts;
import com.obtevia.shared.SharedResources;
import com.obtevia.tutorial.NeonMarkerTutorial;
import com.obtevia.tutorial.arrow.AnimatedArrow;
import com.obtevia.ui.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Quest mode from the profile page, its submit, and the quest result. */
@RunWith(RobolectricTestRunner.class)
public class QuestTest {

    /**
     * View ids that the tests look up on Home. A missing view gives null, which the tests also
     * check.
     */
    static final int ID_MARKER = 10007, ID_SOCIAL = 10012, ID_INFO = 10014, ID_SUBMIT = 10016;

    /** Splash, Play, the "Loading Game" dialog, the profile page 1.5 s later, and its quest link. */
    static Home questFromPlay(String questUrl) {
        Home home = StoreFlow.homeFromPlay();
        // The newest dialog right after Play is the loading dialog.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading Game ...", shadowOf(loading).getMessage());
        AppHost.idle(Duration.ofMillis(1500));
        assertFalse(loading.isShowing());
        StoreActivity profile = StoreFlow.openStore(home);
        // The store first opens on the current player's profile page.
        assertEquals(StoreTest.PAGES + "profile.php?p=" + SharedFunctions.getCurrentPlayerId(),
                StoreFlow.pageUrl(profile));
        // true means the page's client handles the quest link instead of loading it.
        assertTrue(StoreFlow.open(profile, questUrl));
        // This delivers the store's result to Home and resumes it, and that result is what starts
        // the quest.
        StoreFlow.returnResult(home, profile);
        return home;
    }

    @Test
    public void questColoursTheCanvasAndShowsItsToolsAndTutorial() {
        Home home = questFromPlay("corona:quest?id=12&pay=5&points=30&bgcolor=255,240,200&trim=1&tut=1&desc=Draw%20a%20cat");
        // The bgcolor parameter, 255, 240, 200, becomes the canvas colour.
        assertEquals(Color.rgb(255, 240, 200), SharedResources.mBitmap.getPixel(5, 5));
        assertNull(home.findViewById(ID_SOCIAL));
        assertNotNull(home.findViewById(ID_SUBMIT));

        // the arrows lie over the screen's content; each starts bouncing 300 ms after it shows
        ViewGroup content = home.findViewById(android.R.id.content);
        AppHost.idle(Duration.ofMillis(100));
        // The arrow is the second child of the content view, after the screen's own layout.
        AnimatedArrow markerArrow = (AnimatedArrow) content.getChildAt(1);
        assertEquals(View.VISIBLE, markerArrow.getVisibility());
        home.findViewById(ID_MARKER).performClick();
        // Using the marker tool hides its arrow.
        assertEquals(View.GONE, markerArrow.getVisibility());

        // the neon marker opens the quest's description, as the info tool does
        SharedLayouts.right_scroll.findViewWithTag("neon").performClick();
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        // The desc parameter "Draw%20a%20cat" is shown decoded and in lower case.
        assertEquals("draw a cat", shadowOf(info).getMessage().toString());

        // a drawing that is all background is submitted whole
        home.findViewById(ID_SUBMIT).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The submit counts as done once Home requests the store.
        AppHost.waitFor(() -> StoreFlow.storeRequested(home));
    }

    @Test
    public void markerArrowShowsAgainWhenTheTutorialStartsOver() {
        // A bare activity's content view is empty, so the arrow becomes its first child.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        NeonMarkerTutorial tutorial = new NeonMarkerTutorial(screen);
        tutorial.setActive(true);
        tutorial.setMarkerArrowAnchor(content);
        // The second round checks that an arrow hidden by the previous round shows again after
        // startTutorial.
        for (int i = 0; i < 2; i++) {
            tutorial.startTutorial();
            tutorial.showMarkerTutorialItem();
            AppHost.idle(Duration.ofMillis(100));
            assertEquals(View.VISIBLE, content.getChildAt(0).getVisibility());
            tutorial.hideMarkerTutorialItem();
        }
    }

    @Test
    public void submitSavesTrimmedUploadsAStampReportsTheQuestAndOpensTheProfile() throws Exception {
        Home home = questFromPlay("corona:quest?id=12&pay=5&points=30&trim=1&border=6&stamp=1&bg="
                + StoreRulesTest.CDN + "quest_bg.png");
        Bitmap canvas = SharedResources.mBitmap;
        // The test waits for the expected colour at the canvas centre, which shows that the
        // downloaded background has been drawn.
        AppHost.waitFor(() -> canvas.getPixel(canvas.getWidth() / 2, canvas.getHeight() / 2) == Color.rgb(255, 235, 59));
        String player = SharedFunctions.getCurrentPlayerId();

        home.findViewById(ID_SUBMIT).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> StoreFlow.storeRequested(home));
        // After the submit, the store opens on the same player's profile.
        assertEquals(StoreTest.PAGES + "profile.php?p=" + player, StoreFlow.pageUrl(StoreFlow.openStore(home)));

        // saved trimmed to the background drawn in the middle, with a 6 px border of white
        File[] saved = new File(Constants.EXTERNAL_STORAGE_FOLDER_PICTURES).listFiles((dir, name) -> name.startsWith("export_"));
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        // Trimming makes the export narrower than the canvas.
        assertTrue(png.getWidth() < canvas.getWidth());
        assertEquals(Color.WHITE, png.getPixel(5, png.getHeight() / 2));
        // The 6 px border covers columns 0 to 5, so column 5 is white and column 6 is the picture.
        assertNotEquals(Color.WHITE, png.getPixel(6, png.getHeight() / 2));

        // the stamp made of it: in the store folder and database, and kept by the upload server
        Item stamp = new StoreHelper(home).getItemsByType("stamp").get(0);
        assertTrue(new File(Constants.EXTERNAL_STORAGE_DOODLE_STORE_DIR, stamp.getIcon()).exists());
        assertTrue(new File(StoreFlow.STAND_IN, "uploads/" + player + "/" + stamp.getImage()).exists());
        // The icon's name is the image's name with "-m.png" replaced by "-m-stamp.png", so
        // "x-m.png" gets the icon "x-m-stamp.png".
        assertEquals(stamp.getImage().replace("-m.png", "-m-stamp.png"), stamp.getIcon());

        // the quest result, complete, reached the quest server
        String kept = new String(Files.readAllBytes(new File(StoreFlow.STAND_IN, "quests.txt").toPath()));
        // The URL's id=12, points=30 and pay=5 appear in the record as q, p and c, followed by the
        // stored time and complete=true.
        assertTrue(kept.contains("did=" + player + "&q=12&p=30&c=5&d=" + new PreferencesManager(home).getTime()
                + " complete=true"));
    }
}
