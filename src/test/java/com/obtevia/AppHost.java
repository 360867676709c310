package com.obtevia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;



import com.obtevia.ui.Splash;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The host's part of a run: what Robolectric must be told before the app starts, and starting
 * and idling the app's screens.
 */
public class AppHost {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static int id(String name) {
        return context().getResources().getIdentifier(name, "id", context().getPackageName());
    }

    /** Tells the host's media player about the click sound, which it can't decode itself. */
    public static void registerClickSound() {
        int resId = context().getResources().getIdentifier("stampdrop", "drawable", context().getPackageName());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + context().getPackageName() + "/" + resId), new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /**
     * The device and its network: mounted external storage, the click sound known to its media
     * player, and the stand-in server answering the app's hosts.
     */
    public static void prepareDevice() {
        try {
            StandInServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        registerClickSound();
    }

    public static Splash startSplash() {
        prepareDevice();
        return start(Splash.class, new Intent(context(), Splash.class));
    }

    public static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Idles the main looper until the condition holds, while background work (AsyncTasks, the
     * filters' threads) runs in real time and posts to it; 30 s at most.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
