/*
 * Shows a saved drawing movie and plays it back. onCreate sets the layout, wires the stop button
 * to close the activity and starts LoadMovieAsyncTask. That task does no background work. Its
 * onPostExecute, on the UI thread, reads a movie file path from the launching intent, loads the
 * file's actions into the MoviePlayer view and starts playback. onDestroy clears the player only
 * if that view was found.
 */
package com.obtevia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obtevia.core.DialogAsyncTask;
import com.obtevia.core.tool.movie.DrawingMovie;
import com.obtevia.core.tool.movie.MoviePlayer;
import com.obtevia.util.Logger;

public class PlaybackActivity extends Activity {
    
    private MoviePlayer mMovieView;
    private ImageView mStopButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout is resolved by name at runtime, and getIdentifier returns 0 when no resource
        // has that name.
        final int layoutId = getResources().getIdentifier("activity_playback", "layout", getPackageName());
        setContentView(layoutId);
        
        initView();
        
        new LoadMovieAsyncTask().execute();
    }
    
    private void initView() {
        final int id = getResources().getIdentifier("stop_button", "id", getPackageName());
        
        mStopButton = (ImageView) findViewById(id);
        mStopButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Closing the activity leads to onDestroy, which clears the player.
                finish();
            }
        });
    }
    
    private void initMovieView(Intent intent) {
        final int id = getResources().getIdentifier("movie_view", "id", getPackageName());
        
        mMovieView = (MoviePlayer) findViewById(id);
        // clear runs before addAction, so the player receives this file's actions after that call.
        mMovieView.clear();
        
        // The extra holds a file path, despite its key name.
        String movieFilePath = intent.getStringExtra("extra_action_list");
        
        // A failure to read or parse the file is only logged, so no actions are added, yet
        // onPostExecute still calls startPlayBack.
        try {
            DrawingMovie movie = new DrawingMovie().fromFile(movieFilePath);
            mMovieView.addAction(movie.getActionList());
        } catch (Exception e) {
            Logger.d(this, e);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // mMovieView is assigned only in onPostExecute, so it is still null if the activity is
        // destroyed before the task finishes.
        if (mMovieView != null) {
            mMovieView.clear();
        }
    }
    
    private class LoadMovieAsyncTask extends DialogAsyncTask<Void, Void, Void> {
        public LoadMovieAsyncTask() {
            // The loading message is a string resource id looked up by name and passed to
            // DialogAsyncTask.
            super(PlaybackActivity.this, PlaybackActivity.this.getResources().getIdentifier("dialog_loading_movie_msg", "string", PlaybackActivity.this.getPackageName()));
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The player is a view, so it is filled on the UI thread.
            initMovieView(getIntent());
            
            if (mMovieView != null) {
                mMovieView.startPlayBack();
            }
        }
    }

}
