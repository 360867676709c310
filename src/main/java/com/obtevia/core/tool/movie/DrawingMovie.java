/*
 * Records drawing steps as MovieAction objects, grouping those that arrive within a short time
 * window so undo and redo move whole groups between a recorded list and an undone list. The
 * recorded actions can be flattened to a JSON string of parallel class-name and content arrays,
 * written to a cache file, rebuilt from it, and handed by file path to PlaybackActivity.
 * Recording, undo, redo, serialization and playback methods first check a lock constant, which is
 * true here, so they return at once; getActionList is not gated, and toFile still creates the
 * cache folder and returns a path.
 */
package com.obtevia.core.tool.movie;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import com.obtevia.core.DialogAsyncTask;
import com.obtevia.core.UndoRedoStack;
import com.obtevia.core.tool.draw.BaseDrawingTool;
import com.obtevia.core.tool.movie.action.FragmetCaptureAction;
import com.obtevia.core.tool.movie.action.FullscreeCaptureAction;
import com.obtevia.core.tool.movie.action.MovieAction;
import com.obtevia.core.tool.movie.action.SimplePathAction;
import com.obtevia.shared.SharedResources;
import com.obtevia.ui.PlaybackActivity;
import com.obtevia.util.Logger;
import com.obtevia.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Concept for recording and saving drawings in a form of video, which can be played later.
 *
 *
 */
public class DrawingMovie {

    /*
     * In current API level basic API logic is done though a JSON String representation of actions
     * which require some time and/or space for execution and thus need to be serialized correctly
     * with some representaion and then restored when DrawingMovie job is done
     */
    private static final String KEY_MOVIE_ACTION_CLASS_CONTENT_ARRAY = "key_movie_action_class_content_array";
    /**
     * Index i of this array names the class of the action whose JSON sits at index i of the
     * content array; the two are written and read in step.
     */
    private static final String KEY_MOVIE_ACTION_CLASS_NAME_ARRAY    = "key_movie_action_class_name_array";
    private static final String KEY_MOVIE_API_LEVEL                  = "key_movie_api_level";

    // API level written into the serialized movie JSON String
    public static final int     MOVIE_API_LEVEL                      = 2;

    // API level read from a loaded movie
    @SuppressWarnings("unused")
    private int loadedApiLevel;

    // while this flag is set, all movie recording and playback is disabled
    private static final boolean IS_MOVIE_FEATURE_LOCKED      = true;
    /**
     * Logs a debug message whenever the lock is on.
     */
    public static boolean isMovieFeatureLocked() {
        return isMovieFeatureLocked(true);
    }

    /**
     * Passing false skips the log, which addPoint does because it runs for every point of a
     * stroke.
     */
    public static boolean isMovieFeatureLocked(boolean showMessage) {
        if (IS_MOVIE_FEATURE_LOCKED && showMessage) {
            Logger.d(DrawingMovie.class, "moview feature locked. Please ckeck DrawingMovie.IS_MOVIE_FEATURE_LOCKED constant for more details");
        }
        return IS_MOVIE_FEATURE_LOCKED;
    }

    /**
     * MovieActionTimedGroup is in fact some time framed group of {@link MovieAction}s.
     * Actions are grouped in order to minimize their number and unnecessary temporal details
     *
     *
     */
    private static class MovieActionTimedGroup {
        private List<MovieAction> movieActionList = new ArrayList<MovieAction>();
        /**
         * Set once at construction, so a group's window runs from its first action, not from its
         * latest one.
         */
        private long mCreationTimestampMs;

        public MovieActionTimedGroup() {
            mCreationTimestampMs = System.currentTimeMillis();
        }

        public boolean isExpired() {
            return (System.currentTimeMillis() - mCreationTimestampMs) > UndoRedoStack.STORE_TIME_FILTER_THRESHOLD;
        }
    }

    // list of recorded actions
    private ArrayList<MovieActionTimedGroup> mRecordedActionList    = new ArrayList<DrawingMovie.MovieActionTimedGroup>();
    /**
     * Used as a stack: undo pushes the last recorded group, redo pops it back, and any new
     * recording empties it.
     */
    private ArrayList<MovieActionTimedGroup> mUndoneActionList    = new ArrayList<DrawingMovie.MovieActionTimedGroup>();

    /**
     * New actions join this group while it has not expired; undo and reset set it to null so the
     * next action opens a fresh group.
     */
    private MovieActionTimedGroup mCurrentActionTimedGroup;

    /**
     * Adds {@link MovieAction} to existing action list
     *
     * @param movieAction
     */
    public void addAction(MovieAction movieAction) {
        // Public entry for a new step: after grouping, it empties the undone list, so nothing can
        // be redone past this action.
        if (isMovieFeatureLocked()) {
            return;
        }
        addTimedGroupAction(movieAction);
        resetUndoneList();
    }

    private void addTimedGroupAction(MovieAction movieAction) {
        if (isMovieFeatureLocked()) {
            return;
        }
        // With a threshold of T ms, an action at t0 opens a group, one at t0 + T/2 joins it, and
        // one at t0 + T + 1 opens the next group, which is appended to the recorded list.
        if (mCurrentActionTimedGroup == null || mCurrentActionTimedGroup.isExpired()) {
            mCurrentActionTimedGroup = new MovieActionTimedGroup();
            mRecordedActionList.add(mCurrentActionTimedGroup);
        }
        mCurrentActionTimedGroup.movieActionList.add(movieAction);
    }

    /**
     * Captures all screen area of the provided {@link Bitmap}
     *
     */
    public void recordFullScreen() {
        if (isMovieFeatureLocked()) {
            return;
        }
        // Captures the shared drawing bitmap as a whole-canvas action.
        FullscreeCaptureAction movieAction = new FullscreeCaptureAction(
                SharedResources.mBitmap
                );
        addTimedGroupAction(movieAction);
        resetUndoneList();
    }

    /**
     * Builds and returns a new movie; this instance is left unchanged. Each entry is rebuilt from
     * its class name through Utils.constructDefault, loaded from its JSON object, then added
     * through addAction, so groups follow load time rather than recording time. The name array
     * sets the count; a content array with fewer entries makes getJSONObject throw JSONException,
     * as does a missing key.
     */
    public DrawingMovie fromJSONStr(String recordedMovieActionsJSONStr) throws JSONException {
        DrawingMovie recordedMovie = new DrawingMovie();

        if (isMovieFeatureLocked()) {
            return recordedMovie;
        }


        JSONObject actionJSObj = new JSONObject(recordedMovieActionsJSONStr);

        recordedMovie.loadedApiLevel = actionJSObj.getInt(KEY_MOVIE_API_LEVEL);

        JSONArray actionClassNameJSONArray     = actionJSObj.getJSONArray(KEY_MOVIE_ACTION_CLASS_NAME_ARRAY);
        JSONArray actionJSONContentJSONArray  = actionJSObj.getJSONArray(KEY_MOVIE_ACTION_CLASS_CONTENT_ARRAY);

        int actionNumber =  actionClassNameJSONArray.length();
        for (int i = 0; i < actionNumber; i++) {
            String className = actionClassNameJSONArray.getString(i);
            // The object built from the class name must be a MovieAction, or the cast throws
            // ClassCastException.
            MovieAction movieAction = (MovieAction) Utils.constructDefault(className);
            movieAction.fromJSON(actionJSONContentJSONArray.getJSONObject(i));
            recordedMovie.addAction(movieAction);
        }

        return recordedMovie;
    }

    /**
     * Walks groups in order and their actions in order, so the JSON keeps the action sequence but
     * not the group boundaries; while locked it returns the text of an empty JSON object.
     */
    public String toJSONStr() throws JSONException {
        JSONObject actionJSObj = new JSONObject();
        if (isMovieFeatureLocked()) {
            return actionJSObj.toString();
        }

        actionJSObj.put(KEY_MOVIE_API_LEVEL, MOVIE_API_LEVEL);

        JSONArray actionClassNameJSONArray     = new JSONArray();
        JSONArray actionJSONContentJSONArray  = new JSONArray();

        for (MovieActionTimedGroup actionTimedGroup : mRecordedActionList) {
            for (MovieAction movieAction : actionTimedGroup.movieActionList) {
                actionClassNameJSONArray.put(movieAction.getClass().getName());
                actionJSONContentJSONArray.put(movieAction.asJsonObject());
            }
        }

        actionJSObj.put(KEY_MOVIE_ACTION_CLASS_CONTENT_ARRAY,    actionJSONContentJSONArray);
        actionJSObj.put(KEY_MOVIE_ACTION_CLASS_NAME_ARRAY,        actionClassNameJSONArray);

        return actionJSObj.toString();
    }

    /**
     * Execute recorded series of actions
     */
    public void playBack(final Context context) {
        if (isMovieFeatureLocked()) {
            return;
        }
        try {
            String actionJsonFilePath;
            actionJsonFilePath = toFile();
            Intent intent = new Intent(context, PlaybackActivity.class);
            intent.putExtra(MoviePlayer.EXTRA_ACTION_LIST, actionJsonFilePath);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e(this, e);
        }

    }

    /**
     * Moves the whole last group, not a single action, onto the undone stack; an empty recorded
     * list leaves both lists as they are.
     */
    public void undo() {
        if (isMovieFeatureLocked()) {
            return;
        }
        if (mRecordedActionList.isEmpty()) {
            return;
        }
        MovieActionTimedGroup lastTimedAction = mRecordedActionList.remove(mRecordedActionList.size() - 1);
        mUndoneActionList.add(lastTimedAction);
        // The next action starts a new group instead of joining the undone one.
        mCurrentActionTimedGroup = null;
    }


    /**
     * Puts the most recently undone group back at the end of the recorded list; nothing happens
     * when the undone stack is empty.
     */
    public void redo() {
        if (isMovieFeatureLocked()) {
            return;
        }
        if (mUndoneActionList.isEmpty()) {
            return;
        }
        MovieActionTimedGroup lastTimedAction = mUndoneActionList.remove(mUndoneActionList.size() - 1);
        mRecordedActionList.add(lastTimedAction);
    }

    /**
     * Record a snapshot of current drawing
     *
     * @param rect
     *            area of the drawing
     * @param paint
     *            {@link Paint} to apply to Bitmap
     */
    public void recordSnapshot(Rect rect, Paint paint) {
        if (isMovieFeatureLocked()) {
            return;
        }
        Bitmap currentBitmap = SharedResources.mBitmap;
        // Clamp the rect to the bitmap. Example: left -10, right 50, width 40 gives left 0 and
        // width 40. The action is placed at the clamped left and top, where the snapshot begins.
        int effectiveLeft = Math.max(0, rect.left);
        int effectiveTop = Math.max(0, rect.top);
        int width = Math.max(0, Math.min(rect.right, currentBitmap.getWidth()) - effectiveLeft);
        int height = Math.max(0, Math.min(rect.bottom, currentBitmap.getHeight()) - effectiveTop);
        Bitmap snapshotBitmap = Bitmap.createBitmap(currentBitmap, effectiveLeft, effectiveTop, width, height);
        FragmetCaptureAction movieAction = new FragmetCaptureAction(0, effectiveLeft, effectiveTop, snapshotBitmap, paint);
        addTimedGroupAction(movieAction);
        resetUndoneList();
        snapshotBitmap.recycle();
    }

    /**
     * Calls clear() on every action in the undone groups before dropping them, so once a new step
     * is recorded those groups cannot be redone.
     */
    private void resetUndoneList() {
        if (isMovieFeatureLocked()) {
            return;
        }
        for (MovieActionTimedGroup actionTimedGroup : mUndoneActionList) {
            for (MovieAction movieAction : actionTimedGroup.movieActionList) {
                movieAction.clear();
            }
        }
        mUndoneActionList.clear();
    }

    /**
     * Copies all locally stored resources to provided destination directory.
     *
     * @param destinationDir
     *            destination to transfer external resources
     */
    public DrawingMovie transferTo(File destinationDir) {
        if (isMovieFeatureLocked()) {
            return this;
        }
        for (MovieActionTimedGroup actionTimedGroup : mRecordedActionList) {
            for (MovieAction movieAction : actionTimedGroup.movieActionList) {
                movieAction.transferTo(destinationDir);
            }
        }
        return this;
    }

    /**
     * The file name is the current time in milliseconds plus _movie.txt inside the default cache
     * folder; while locked, the folder is still created and the path returned, but no file is
     * written.
     */
    public String toFile() throws IOException, JSONException {
        File cacheDir = new File(Utils.getDefaultCacheFolder());
        cacheDir.mkdirs();

        File movieFile = new File(cacheDir, System.currentTimeMillis() + "_movie.txt");
        if (!isMovieFeatureLocked()) {
            // JSONObject.toString() writes the whole object on one line, which fromFile depends on
            // by reading only the first line.
            FileWriter fileWriter = new FileWriter(movieFile);
            try {
                fileWriter.write(toJSONStr());
            } finally {
                fileWriter.close();
            }
        }
        return movieFile.toString();
    }

    /**
     * Like fromJSONStr, this returns a new movie rather than loading into this one; the reader is
     * closed in the finally block even when parsing throws.
     */
    public DrawingMovie fromFile(String filePath) throws JSONException, IOException {
        DrawingMovie result;
        if (!isMovieFeatureLocked()) {
            BufferedReader fileReader = null;
            try {
                File movieFile = new File(filePath);
                fileReader = new BufferedReader(new FileReader(movieFile));
                String movieJSONStr = fileReader.readLine();
                result = fromJSONStr(movieJSONStr);
            } finally {
                Utils.closeBuffer(fileReader);
            }
        } else {
            // While locked, fromJSONStr returns an empty movie before reading any key, so the
            // empty object is never parsed for content.
            result = fromJSONStr("{}");
        }
        return result;
    }

    /**
     * Returns a new flat list of every recorded action in group order; undone actions are excluded
     * and the lock is not checked.
     */
    public List<MovieAction> getActionList() {
        List<MovieAction> result  = new ArrayList<MovieAction>();
        for (MovieActionTimedGroup actionTimedGroup : mRecordedActionList) {
            result.addAll(actionTimedGroup.movieActionList);
        }
        return result;
    }

    /**
     * Runs playBack from doInBackground of a DialogAsyncTask given a string resource message, so
     * the file write happens in the background task.
     */
    public void playBackAsync(final Context context) {
        if (isMovieFeatureLocked()) {
            return;
        }
        new DialogAsyncTask<Void, Void, Void>(context, Utils.getStringResId("dialog_sending_movie_msg")) {
            protected Void doInBackground(java.lang.Void... params) {
                DrawingMovie.this.playBack(context);
                return null;
            }
        }.execute();
    }

    /**
     * The stroke being recorded: beginRecordPath creates it, addPoint extends it, and
     * finishPathRecording adds it to the current group; the last two need beginRecordPath to have
     * run first.
     */
    private SimplePathAction mPathAction;

    public void beginRecordPath(BaseDrawingTool.DrawingToolType drawingToolType, float normalizedX, float normalizedY, int strokeColor, float penWidth) {
        if (isMovieFeatureLocked()) {
            return;
        }
        mPathAction = new SimplePathAction(
                drawingToolType
                );
        mPathAction.startPath(normalizedX, normalizedY, strokeColor, penWidth);
    }

    public void addPoint(float normalizedX, float normalizedY, int strokeColor, float penWidth) {
        if (isMovieFeatureLocked(false)) {
            return;
        }
        mPathAction.addPoint(normalizedX, normalizedY, strokeColor, penWidth);
    }

    public void finishPathRecording() {
        if (isMovieFeatureLocked()) {
            return;
        }
        addTimedGroupAction(mPathAction);
        resetUndoneList();
    }

    /**
     * Clears every recorded action, empties both lists and drops the current group so the next
     * step opens a new one.
     */
    public void reset() {
        if (isMovieFeatureLocked()) {
            return;
        }
        List<MovieAction> actionList = getActionList();
        for (MovieAction movieAction : actionList) {
            movieAction.clear();
        }
        mRecordedActionList.clear();
        mCurrentActionTimedGroup = null;
        resetUndoneList();
    }

}
