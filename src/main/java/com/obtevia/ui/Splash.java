/*
 * Shows a splash screen: a loading text for 1.5 seconds, then a panel with two buttons. The panel
 * appears only if checkStorageState returns true; otherwise neither the text nor the buttons stay
 * visible. The draw button opens StartDoodle, and the play button opens Home with the quest extra
 * set. Each button plays a click sound and then finishes the splash.
 */
package com.obtevia.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtevia.BaseActivity;

public class Splash extends BaseActivity {
    private TextView loading;
    private ImageButton draw_button, play_button;
    private LinearLayout buttons_panel;
    /**
     * Created once in initClickPlayer and shared by both buttons, so a quick second tap restarts
     * the same sound.
     */
    private MediaPlayer mClickSound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final int layoutId = getResources()
                .getIdentifier("activity_splash", "layout", getPackageName());
        setContentView(layoutId);

        // This runs before the listeners are set, so mClickSound is assigned before any click can
        // reach it.
        initClickPlayer();

        loading = (TextView) findViewById(getResources().getIdentifier("loading_txt",
                "id", getPackageName()));
        buttons_panel = (LinearLayout) findViewById(getResources().getIdentifier(
                "buttons_panel", "id", getPackageName()));

        // Start state: the loading text shows and the buttons take no space until the delayed
        // runnable runs.
        loading.setVisibility(View.VISIBLE);
        buttons_panel.setVisibility(View.GONE);

        Handler handler = new Handler();
        // The Handler is created on the UI thread, so hideLoadingRunnable runs there after 1500 ms
        // and may touch the views.
        handler.postDelayed(hideLoadingRunnable, 1500);

        draw_button = (ImageButton) findViewById(getResources().getIdentifier(
                "draw_button", "id", getPackageName()));
        play_button = (ImageButton) findViewById(getResources().getIdentifier(
                "play_button", "id", getPackageName()));

        // The system click sound is turned off so only mClickSound plays on a tap.
        draw_button.setSoundEffectsEnabled(false);
        draw_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mClickSound.start();

                Intent homeIntent = new Intent(Splash.this, StartDoodle.class);
                startActivity(homeIntent);

                // The splash finishes, so pressing back on the next screen does not return to it.
                finish();
            }
        });

        play_button.setSoundEffectsEnabled(false);
        play_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mClickSound.start();

                Intent homeIntent = new Intent(Splash.this, Home.class);
                // This tells Home to begin a quest; the draw button sends no such extra.
                homeIntent.putExtra(Home.EXTRA_START_QUEST, true);
                startActivity(homeIntent);

                finish();
            }
        });
    }

    private void initClickPlayer() {
        final int resId = getResources().getIdentifier("stampdrop", "drawable",
                getPackageName());
        mClickSound = MediaPlayer.create(this, resId);
    }

    /**
     * A field initialiser; it reads loading and buttons_panel, which onCreate assigns before
     * posting it.
     */
    Runnable hideLoadingRunnable = new Runnable() {

        @Override
        public void run() {
            loading.setVisibility(View.GONE);
            if (checkStorageState()) {
                buttons_panel.setVisibility(View.VISIBLE);
            }
        }
    };
}
