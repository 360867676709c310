/*
 * Checks the store's rules by calling its static helpers and single steps directly, without going
 * through the pages. It covers how result codes combine as bits and which of them close the
 * calling screen, and how each purchase link adds to the pending-download list and records the
 * item. It also covers how a quest link becomes result extras and saved preferences, how downloads
 * are kept inside the store folder and fail when interrupted, and when a quest report counts as
 * complete. The BUYS and FILES tables come from StoreTest, and CDN is the prefix of every image
 * download.
 */
package com.obtevia.store;

import static com.obtevia.store.StoreActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.obtevia.AppHost;
import com.obtevia.core.Constants;
import com.obtevia.db.StoreHelper;
import com.obtevia.network.DataConnector;
import com.obtevia.shared.SharedLayouts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The rules the store rests on. */
@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {

    /**
     * Base that image file names are appended to; every expected download URL is this prefix plus
     * the bare file name.
     */
    static final String CDN = "http://cdn.example/images/";

    @Test
    public void resultFlagsArePackedBitsAndOnlyRestartClosesTheScreen() {
        // The flags are separate bits, so OR-ing two keeps each one testable, while a bit that was
        // not set, such as RESULT_RESTART here, is not found.
        int downloadAndQuest = RESULT_PENDING_DOWNLOAD | RESULT_START_QUEST;
        assertTrue(isContainsResult(downloadAndQuest, RESULT_START_QUEST));
        assertFalse(isContainsResult(downloadAndQuest, RESULT_RESTART));
        // A plain OK result must not read as a pending download.
        assertFalse(isContainsResult(Activity.RESULT_OK, RESULT_PENDING_DOWNLOAD));

        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Without RESULT_RESTART the call returns false and leaves the screen open, even with
        // other flags set.
        assertFalse(onCloseAppRequested(screen, 1, downloadAndQuest, null));
        assertFalse(screen.isFinishing());
        // With RESULT_RESTART, here together with a download flag, it returns true, finishes the
        // screen and sets a result code that still carries the restart bit.
        assertTrue(onCloseAppRequested(screen, 1, RESULT_RESTART | RESULT_PENDING_DOWNLOAD, null));
        assertTrue(screen.isFinishing());
        assertTrue(isContainsResult(shadowOf(screen).getResultCode(), RESULT_RESTART));
    }

    @Test
    public void eachBuyCategoryListsItsImagesAndRecordsThePurchase() {
        Context context = AppHost.context();
        // Starts null so the first call makes the intent; each later call is given the previous
        // intent and adds to its list.
        Intent data = null;
        int[] listed = new int[StoreTest.BUYS.length];
        for (int i = 0; i < listed.length; i++) {
            // a page's link is read in lower case; each buy adds to the list of the ones before
            data = prepareDataForDownload(StoreTest.BUYS[i].toUpperCase(), context, data);
            // The list is read from the first extras key, so the check depends on the intent
            // holding a single extra.
            listed[i] = ((java.util.List<?>) data.getExtras().get(data.getExtras().keySet().iterator().next())).size();
        }
        // colour: pencil, brush, crayon; marker: icon; stamp, bg: icon and image; the rest none
        assertArrayEquals(new int[] { 3, 4, 6, 8, 8, 8, 8 }, listed);
        // Entries are matched through the Bundle's string form, so this depends on each entry
        // printing its URL and file name in exactly this format.
        String pending = data.getExtras().toString();
        for (String name : StoreTest.FILES) {
            assertTrue(name, pending.contains("mDownloadUrl = " + CDN + name + ", mFileName = " + name));
        }

        StoreHelper db = new StoreHelper(context);
        // The colour info "0,128,128" is stored with dashes, and the item keeps id 11 from its
        // link.
        assertEquals("0-128-128", db.getItemsByType("color").get(0).getInfo());
        assertEquals(11, db.getItemsByType("color").get(0).getId());
        // The filters info "6" is stored under filters, so a lookup under colour finds nothing.
        assertTrue(db.getItemsByTypeAndInfo("color", "6").isEmpty());
        assertEquals("spiral", db.getItemsByType("marker").get(0).getInfo());
        assertEquals("stamp_extra.png", db.getItemsByType("stamp").get(0).getImage());
        assertEquals("bg_extra_icon.png", db.getItemsByType("bg").get(0).getIcon());
        assertEquals("6", db.getItemsByType("filters").get(0).getInfo());
        // Tool buys make no database rows; they are recorded as preference flags, checked next.
        assertTrue(db.getItemsByType("phototool").isEmpty() && db.getItemsByType("opacity").isEmpty());
        PreferencesManager pref = new PreferencesManager(context);
        assertTrue(pref.isPhotoToolPurchased() && pref.isOpacityToolPurchased());
    }

    @Test
    public void questLinkBecomesResultExtrasAndTheStoredQuest() {
        StoreActivity store = AppHost.start(StoreActivity.class, getProfileIntent(AppHost.context()));
        // Taken in seconds before the link is opened, so the stored time, also in seconds, must be
        // no earlier.
        long now = System.currentTimeMillis() / 1000;
        // bgcolor is R,G,B, trim and stamp use 1 for true, tut uses true, and desc is URL-encoded.
        assertTrue(StoreFlow.open(store, "corona:quest?id=12&pay=5&points=30&bgcolor=255,240,200&trim=1"
                + "&border=6&stamp=1&tut=true&bg=" + CDN + "quest_bg.png&desc=Draw%20a%20cat"));
        assertTrue(store.isFinishing());
        // A quest result is RESULT_START_QUEST alone, with no other bit.
        assertEquals(RESULT_START_QUEST, shadowOf(store).getResultCode());
        Intent quest = shadowOf(store).getResultIntent();
        assertEquals(Color.rgb(255, 240, 200), quest.getIntExtra(EXTRA_BACKGROUND_COLOR, 0));
        assertEquals(6, quest.getIntExtra(EXTRA_BORDER_WIDTH, 0));
        assertTrue(quest.getBooleanExtra(EXTRA_IS_CLIP_NEEDED, false));
        assertTrue(quest.getBooleanExtra(EXTRA_CREATE_STAMP_ON_SUBMIT, false));
        assertTrue(quest.getBooleanExtra(EXTRA_NEON_MARKER_TUTORIAL_IS_ACTIVATED, false));
        PreferencesManager pref = new PreferencesManager(store);
        // The description is stored decoded and lower-cased: "Draw%20a%20cat" becomes "draw a
        // cat".
        assertEquals("12/5/30/" + CDN + "quest_bg.png/draw a cat", pref.getID() + "/" + pref.getPay() + "/"
                + pref.getPoints() + "/" + pref.getBg() + "/" + pref.getDesc());
        assertTrue(Long.parseLong(pref.getTime()) >= now);

        store = AppHost.start(StoreActivity.class, getProfileIntent(AppHost.context()));
        StoreFlow.open(store, "corona:quest?id=13&pay=0&points=1&stamp=0");
        quest = shadowOf(store).getResultIntent();
        // Without bgcolor the background is white; without border there is no border extra at all;
        // stamp=0 and no trim both give false.
        assertEquals(Color.WHITE, quest.getIntExtra(EXTRA_BACKGROUND_COLOR, 0));
        assertFalse(quest.hasExtra(EXTRA_BORDER_WIDTH));
        assertFalse(quest.getBooleanExtra(EXTRA_IS_CLIP_NEEDED, true) || quest.getBooleanExtra(EXTRA_CREATE_STAMP_ON_SUBMIT, true));
        // The first store's PreferencesManager reads the same preferences; bg and desc come back
        // empty, so the second quest replaces the earlier values rather than keeping them.
        assertEquals("13//", pref.getID() + "/" + pref.getBg() + "/" + pref.getDesc());
    }

    @Test
    public void downloadNamedOutsideTheStoreFolderIsRefused() throws Exception {
        // The store directory path is read only after these two calls have run.
        AppHost.prepareDevice();
        new SharedLayouts(AppHost.context()).initConstants(AppHost.context());
        File storeDir = new File(Constants.EXTERNAL_STORAGE_DOODLE_STORE_DIR);
        PurchaseDownloadManager manager = new PurchaseDownloadManager();
        // This name resolves to the parent of the store folder; only the second file may be
        // written.
        manager.addPendingData(CDN + "stamp_extra.png", "../outside.png");
        manager.addPendingData(CDN + "stamp_extra.png", "inside.png");
        // A one-element array lets the callback lambda set the flag.
        boolean[] done = { false };
        manager.downloadAsync(() -> done[0] = true);
        AppHost.waitFor(() -> done[0]);
        assertTrue(new File(storeDir, "inside.png").exists());
        assertFalse(new File(storeDir.getParentFile(), "outside.png").exists());

        Thread.currentThread().interrupt(); // as a cancel does: the download fails, not ends short
        try {
            // The interrupt flag is already set on this thread when the call starts.
            PurchaseDownloadManager.downloadContentToBuffer(CDN + "stamp_extra.png");
            fail();
        } catch (InterruptedException expected) {
        }
    }

    @Test
    public void questResultIsTrueOnlyForACompleteQuest() throws Exception {
        AppHost.prepareDevice();
        Context context = AppHost.context();
        // A new device id on each run keeps lines from earlier runs from matching.
        String device = "quest" + System.nanoTime();
        // With no quest id, pay or points saved, the report is not complete and the call returns
        // false.
        assertFalse(DataConnector.getInstance().processQuest(context, device, "1700000000"));
        PreferencesManager pref = new PreferencesManager(context);
        pref.setID("12");
        pref.setPay("5");
        pref.setPoints("30");
        assertTrue(DataConnector.getInstance().processQuest(context, device, "1700000000"));

        String kept = new String(Files.readAllBytes(new File(StoreFlow.STAND_IN, "quests.txt").toPath()));
        // Both calls are recorded; in the complete one, p carries the points (30) and c carries
        // the pay (5).
        assertTrue(kept.contains("did=" + device + "&q=&p=&c=&d=1700000000 complete=false"));
        assertTrue(kept.contains("did=" + device + "&q=12&p=30&c=5&d=1700000000 complete=true"));
    }
}
