/*
 * Opens the playback screen on a movie file and checks what its player draws. The first test saves
 * a drawing through Steps, opens its movie, waits for the loading dialog to close, renders the
 * player and then stops it. The second test takes the player out of its layout and puts it back.
 * In between, another user of the shared bitmap holder paints a bitmap red and returns it, and the
 * test checks that the player's frame stays white.
 */
package com.obtevia.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.obtevia.AppHost;
import com.obtevia.core.Constants;
import com.obtevia.core.tool.StoredBitmap;
import com.obtevia.core.tool.draw.support.CacheResourceHolder;
import com.obtevia.core.tool.movie.MoviePlayer;
import com.obtevia.core.tool.movie.action.FullscreeCaptureAction;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    @Test
    public void playsTheSavedMovieAndStopCloses() throws Exception {
        Home home = Steps.openHome();
        Steps.stroke(50, 50, 150, 90);
        Steps.save(home);
        // The path of the first export_ file in the movies folder becomes the extra that
        // PlaybackActivity reads.
        String movie = Steps.files(Constants.EXTERNAL_STORAGE_FOLDER_MOVIES, "export_")[0].getPath();

        // as DrawingMovie.playBack opens it (the movie feature stays locked, so the movie is empty)
        Intent intent = new Intent(home, PlaybackActivity.class).putExtra(MoviePlayer.EXTRA_ACTION_LIST, movie);
        PlaybackActivity playback = AppHost.start(PlaybackActivity.class, intent);
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Loading movie…", shadowOf(loading).getMessage().toString());
        // The player is only drawn once the loading dialog has closed.
        AppHost.waitFor(() -> !loading.isShowing());

        View player = Steps.view(playback, "movie_view");
        Bitmap frame = Bitmap.createBitmap(player.getWidth(), player.getHeight(), Bitmap.Config.ARGB_8888);
        player.draw(new Canvas(frame));
        assertEquals(Color.WHITE, frame.getPixel(100, 100));

        Steps.view(playback, "stop_button").performClick();
        assertTrue(playback.isFinishing());
    }

    @Test
    public void aPlayerTakenOffAndPutBackDrawsOnlyInItsOwnBitmap() throws Exception {
        // A path of "none" is enough to bring up the player, once its loading dialog has closed.
        Intent intent = new Intent(AppHost.context(), PlaybackActivity.class).putExtra(MoviePlayer.EXTRA_ACTION_LIST, "none");
        PlaybackActivity playback = AppHost.start(PlaybackActivity.class, intent);
        AppHost.waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        MoviePlayer player = (MoviePlayer) Steps.view(playback, "movie_view");
        player.addAction(new FullscreeCaptureAction(0, new StoredBitmap(File.createTempFile("none", ".png").getPath()))); // empty: draws nothing
        Bitmap frame = Bitmap.createBitmap(player.getWidth(), player.getHeight(), Bitmap.Config.ARGB_8888);
        player.draw(new Canvas(frame)); // prepares the playback

        ViewGroup parent = (ViewGroup) player.getParent();
        parent.removeView(player);
        // the bitmap the player gave back goes to another user, who paints it red and returns it
        CacheResourceHolder holder = CacheResourceHolder.single(playback);
        // The other user asks for a bitmap one pixel wider than the player, paints it red and
        // hands it back to the same holder.
        Bitmap other = holder.getEmptyBitmap(player.getWidth() + 1, player.getHeight());
        other.eraseColor(Color.RED);
        holder.returnEmptyBitmap(other);
        parent.addView(player, 0);

        player.draw(new Canvas(frame)); // plays the action
        // White here means the player drew into its own bitmap and not into the red one handed
        // back to the holder.
        assertEquals(Color.WHITE, frame.getPixel(100, 100));
    }
}
