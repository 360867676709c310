/*
 * Starts the splash screen and follows each of its buttons. Draw leads through StartDoodle to
 * Home. Play goes straight to Home with the start-quest extra. When storage is shared with a
 * computer, the buttons stay hidden and a toast explains why. Each test advances the clock 1500
 * ms, which the first test shows is long enough for the loading text to give way to the buttons.
 */
package com.obtevia.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.obtevia.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void drawLeadsThroughStartDoodleToHome() {
        Splash splash = AppHost.startSplash();
        View loading = splash.findViewById(AppHost.id("loading_txt"));
        View buttons = splash.findViewById(AppHost.id("buttons_panel"));
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, buttons.getVisibility());

        AppHost.idle(Duration.ofMillis(1500));
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, buttons.getVisibility());

        splash.findViewById(AppHost.id("draw_button")).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartDoodle.class.getName(), next.getComponent().getClassName());
        // Splash finishes itself once it has started the next screen.
        assertTrue(splash.isFinishing());

        // StartDoodle, started with the splash's intent, goes straight on to Home.
        StartDoodle startDoodle = AppHost.start(StartDoodle.class, next);
        Intent home = shadowOf(startDoodle).getNextStartedActivity();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void unavailableStorageShowsItsMessageAndNoButtons() {
        AppHost.prepareDevice();
        // The storage state is set after prepareDevice and before the splash is started by hand,
        // so the splash starts with storage already shared.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_SHARED);
        Splash splash = AppHost.start(Splash.class, new Intent(AppHost.context(), Splash.class));
        AppHost.idle(Duration.ofMillis(1500));
        assertEquals(View.GONE, splash.findViewById(AppHost.id("buttons_panel")).getVisibility());
        assertEquals("Storage is shared with a computer. Unplug it to draw.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playOpensHomeWithStartQuestExtra() {
        Splash splash = AppHost.startSplash();
        AppHost.idle(Duration.ofMillis(1500));
        splash.findViewById(AppHost.id("play_button")).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(Home.EXTRA_START_QUEST, false));
    }
}
