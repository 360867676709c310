/*
 * Launches the drawing flow the way the Unity game would, from a plain activity, then checks what
 * Home passes to the store and which messages reach UnityPlayer. Each test prepares the device,
 * builds the game activity and clears the recorded messages before starting Home from the game's
 * next intent. passToStore starts the store with Home's intent and hands the store's result back
 * to Home. After each test, two of Home's static fields are reset by reflection. The last test
 * downloads a purchase with no drawing screen running.
 */
package com.obtevia.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.obtevia.AppHost;
import com.obtevia.core.Constants;
import com.obtevia.db.StoreHelper;
import com.obtevia.shared.SharedFunctions;
import com.obtevia.store.StoreActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UnityTest {

    /**
     * A plain activity that stands in for the game calling StartDoodle.
     */
    private Activity game;

    @Before
    public void startGame() {
        AppHost.prepareDevice();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing stops messages left by an earlier test from satisfying assertSent.
        UnityPlayer.sentMessages.clear();
    }

    /** The game's process ends with it: the next one starts with Home's statics unset. */
    @After
    public void endGameProcess() throws Exception {
        for (String name : new String[] { "sIsCalledFromUnity", "sPassedPseudoUrl" }) {
            Field field = Home.class.getDeclaredField(name);
            field.setAccessible(true);
            // The boolean flag is set to false and the URL to null.
            field.set(null, name.startsWith("sIs") ? (Object) false : null);
        }
    }

    private Home openHomeFromGame() {
        return AppHost.start(Home.class, shadowOf(game).getNextStartedActivity());
    }

    /** Home hands the store the pseudo URL; the store acts on it, finishes, and Home gets its result. */
    private ShadowActivity.IntentForResult passToStore(Home home, String pseudoUrl) {
        ShadowActivity.IntentForResult toStore = shadowOf(home).getNextStartedActivityForResult();
        assertTrue(toStore.intent.getBooleanExtra("extra_is_called_from_unity", false));
        assertEquals(pseudoUrl, toStore.intent.getStringExtra("extra_pseudo_url"));
        StoreActivity store = AppHost.start(StoreActivity.class, toStore.intent);
        // The store acts on the pseudo URL as it starts and finishes straight away.
        assertTrue(store.isFinishing());
        // Gives Home the store's result code and result intent.
        shadowOf(home).receiveResult(toStore.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        return toStore;
    }

    private void assertSent(String object, String method, String message) {
        // A message matches only when its object, method and text are all equal.
        assertTrue(UnityPlayer.sentMessages.stream().anyMatch(m -> Arrays.equals(m, new String[] { object, method, message })));
    }

    @Test
    public void gameOpensAQuestAndHearsSuccessAfterTheSubmit() throws Exception {
        String quest = "corona:quest?id=7&pay=5&points=10&trim=0&stamp=0&tut=0&desc=Draw%20a%20cat";
        // nanoTime makes the doodle name unique, so the upload fetched at the end belongs to this
        // run.
        String doodle = "unity-" + System.nanoTime();
        StartDoodle.launchActivity(game, quest, "player42", doodle, "GameObject");
        Home home = openHomeFromGame();
        assertEquals("player42", Home.sPassedPlayerId);
        passToStore(home, quest);

        Steps.stroke(50, 50, 150, 90);
        home.findViewById(Steps.ID_SUBMIT).performClick();
        // Confirms the submit dialog and drains the looper, so the submission starts.
        Steps.answer(DialogInterface.BUTTON_POSITIVE);
        AppHost.waitFor(home::isFinishing);
        assertSent("GameObject", "JavaMessage", "success");
        String player = SharedFunctions.getPlayerId(home, "player42"); // the device's id, else the game's
        assertNotNull(Steps.get("http://uploads.example/doodles/" + player + "/" + doodle + ".png"));
    }

    @Test
    public void otherFormsOpenTheirScreensAndCloseTellsUnity() {
        StartDoodle.launchActivity(game, true, "unused", 3);
        Home home = openHomeFromGame();
        passToStore(home, null);
        home.findViewById(Steps.ID_CLOSE).performClick();
        assertTrue(home.isFinishing());
        assertSent("ClickObject", "JavaMessage", "closed");

        // a player id is stored now, and the next launch tells it to Unity
        String own = SharedFunctions.getCurrentPlayerId();
        String setId = "corona:setid?newid=unity-player";
        StartDoodle.launchActivity(game, setId);
        home = openHomeFromGame();
        assertSent("ClickObject", "JavaMessagePlayerId", own);
        passToStore(home, setId);
        assertEquals("unity-player", SharedFunctions.getCurrentPlayerId());
        SharedFunctions.generatePlayerIdIfNeeded(game, own); // the device's own id again
        assertTrue(home.isFinishing());
        StartDoodle.launchActivity(game, "corona:resync");
        passToStore(openHomeFromGame(), "corona:resync");

        StartDoodle startDoodle = Robolectric.buildActivity(StartDoodle.class).setup().get();
        // Started without extras, StartDoodle goes on to Home.
        assertEquals(Home.class.getName(), shadowOf(startDoodle).getNextStartedActivity().getComponent().getClassName());
        startDoodle.launchSplashActivity();
        assertEquals(Splash.class.getName(), shadowOf(startDoodle).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void processPurchaseItemDownloadsTheItem() throws Exception {
        Constants.EXTERNAL_STORAGE_DOODLE_STORE_DIR = null; // no drawing screen has run in this process
        StartDoodle.processPurchaseItem(game,
                "corona:buy?id=3&cat=stamp&info=&image=stamp_extra.png&icon=stamp_extra_icon.png");
        File image = new File(game.getExternalFilesDir(null), game.getPackageName() + "/ObteVia/Store/stamp_extra.png");
        File icon = new File(image.getParentFile(), "stamp_extra_icon.png");
        // The download counts as done when the image has the same length as the stub server's
        // copy.
        AppHost.waitFor(() -> image.length() == new File("stubs/server/images/stamp_extra.png").length());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/images/stamp_extra_icon.png").toPath()),
                Files.readAllBytes(icon.toPath()));
        // The purchase is also recorded in the store database under the stamp type.
        assertTrue(new StoreHelper(game).getItemsByType("stamp").stream().anyMatch(i -> i.getImage().equals("stamp_extra.png")));
    }
}
