package com.obtevia.store;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.obtevia.AppHost;
import com.obtevia.shared.SharedLayouts;
import com.obtevia.ui.Home;
import com.obtevia.ui.Splash;
import com.obtevia.ui.StartDoodle;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;

/** Test steps of the store part: its screens opened as the app opens them, and pages' links. */
public class StoreFlow {

    public static final File STAND_IN = new File(System.getProperty("java.io.tmpdir"), "doodle-stand-in");

    /** The drawing screen's lifecycle: it pauses while the store is on top. */
    private static ActivityController<Home> sHome;

    /** Splash, Draw, StartDoodle, the drawing screen. */
    public static Home homeFromDraw() {
        Splash splash = AppHost.startSplash();
        AppHost.idle(Duration.ofMillis(1500));
        splash.findViewById(AppHost.id("draw_button")).performClick();
        Activity startDoodle = AppHost.start(StartDoodle.class, shadowOf(splash).getNextStartedActivity());
        return startHome(shadowOf(startDoodle).getNextStartedActivity());
    }

    /** Splash, Play: the drawing screen in game mode. */
    public static Home homeFromPlay() {
        Splash splash = AppHost.startSplash();
        AppHost.idle(Duration.ofMillis(1500));
        splash.findViewById(AppHost.id("play_button")).performClick();
        return startHome(shadowOf(splash).getNextStartedActivity());
    }

    private static Home startHome(Intent intent) {
        sHome = Robolectric.buildActivity(Home.class, intent).setup();
        return sHome.get();
    }

    /** Taps a tool of the bottom bar and returns how many items its panel lists. */
    public static int tapTool(Home home, int toolId) {
        home.findViewById(toolId).performClick();
        return SharedLayouts.right_scroll.getChildCount();
    }

    /** Taps the store icon that ends the panel of a tool and opens the store screen it starts. */
    public static StoreActivity storeOfPanel(Home home, int toolId) {
        int count = tapTool(home, toolId);
        SharedLayouts.right_scroll.getChildAt(count - 1).performClick();
        return openStore(home);
    }

    /** Whether the latest screen requested (the top of Robolectric's stack) is the store. */
    public static boolean storeRequested(Activity from) {
        ShadowActivity.IntentForResult started = shadowOf(from).peekNextStartedActivityForResult();
        return started != null && StoreActivity.class.getName().equals(started.intent.getComponent().getClassName());
    }

    /** Starts the store screen that the activity asked for, leaving the request to returnResult. */
    public static StoreActivity openStore(Activity from) {
        assertTrue(storeRequested(from));
        if (sHome.get() == from) {
            sHome.pause();
        }
        return AppHost.start(StoreActivity.class, shadowOf(from).peekNextStartedActivityForResult().intent);
    }

    public static String pageUrl(StoreActivity store) {
        return shadowOf(webView(store)).getLastLoadedUrl();
    }

    /** What a page does when it opens a link. */
    public static boolean open(StoreActivity store, String url) {
        WebView wv = webView(store);
        return shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
    }

    /** Hands the store's result to the screen that started it, as Robolectric does. */
    public static void returnResult(Activity home, StoreActivity store) {
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(started.intent, shadowOf(store).getResultCode(),
                shadowOf(store).getResultIntent());
        if (sHome.get() == home && !home.isFinishing()) {
            sHome.resume();
        }
    }

    /** Gives the stand-in server one purchase of this player: a corona:buy URL. */
    public static void serverHoldsPurchase(String player, String buyUrl) throws IOException {
        File file = new File(STAND_IN, "purchases/" + player);
        file.getParentFile().mkdirs();
        FileWriter out = new FileWriter(file);
        out.write(buyUrl + "\n");
        out.close();
    }

    private static WebView webView(StoreActivity store) {
        return store.findViewById(AppHost.id("wv"));
    }
}
