package com.obtevia.core.tool.movie;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.obtevia.core.tool.draw.support.CacheResourceHolder;
import com.obtevia.core.tool.movie.action.MovieAction;

import java.util.ArrayList;
import java.util.List;

/**
 * View used for displaying recorded {@link DrawingMovie}. Video presentation is done through drawing
 * prepared {@link MovieAction}-s into {@link MoviePlayer#mInternalBitmapLocal}
 *
 *
 */
public class MoviePlayer
    extends View {

    private CacheResourceHolder mCacheHolder;

  public static final String EXTRA_ACTION_LIST     = "extra_action_list";

  /**
   * IDLE to PLAYBACK_PREPARE on startPlayBack, then PLAYBACK_IN_PROGRESS after one draw, then back
   * to IDLE once all actions have run.
   */
  private enum State {
    IDLE,
    PLAYBACK_PREPARE,
    PLAYBACK_IN_PROGRESS
  }

  private List<MovieAction>       mRecordedActionList = new ArrayList<MovieAction>();
  private State                   mState              = State.IDLE;
  /**
   * Complete holds every finished action; Local is Complete plus the current partial action,
   * rebuilt each frame.
   */
  private Bitmap                  mInternalBitmapCoplete;
  private Bitmap                  mInternalBitmapLocal;
  private Canvas                  mInternalCanvasLocal;

  // index of the {@link MovieAction} currently being played
  private int mStepNumber;
  private Canvas                  mInternalCanvasComplete;

  public MoviePlayer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mCacheHolder = CacheResourceHolder.single(context);
  }

  public MoviePlayer(Context context) {
    this(context, null);
  }

  public MoviePlayer(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public void addAction(MovieAction recordedAction) {
    mRecordedActionList.add(recordedAction);
  }

  public void addAction(List<MovieAction> addRecordedActionList) {
    mRecordedActionList.addAll(addRecordedActionList);
  }

  public void clear() {
    mState = State.IDLE;
    // Actions are released but the bitmaps keep their content.
    for (MovieAction movieAction : mRecordedActionList) {
      movieAction.clear();
    }
    mRecordedActionList.clear();
  }

  /**
   * Start execution of recorded list of {@link MovieAction}
   */
  public void startPlayBack() {
    mState = State.PLAYBACK_PREPARE;
    invalidate();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    // Bitmaps are allocated only on the first size change (or one while detached); later sizes
    // keep the old dimensions.
    if (mInternalBitmapCoplete == null) {
      // allocate size of canvas plus 1 pixel to right
      mInternalBitmapCoplete = mCacheHolder.getEmptyBitmap(w + 1, h);
      mInternalCanvasComplete = new Canvas(mInternalBitmapCoplete);

      mInternalBitmapLocal = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      mInternalCanvasLocal = new Canvas(mInternalBitmapLocal);
      mInternalCanvasComplete.drawColor(Color.WHITE);
      mInternalCanvasLocal.drawColor(Color.WHITE);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // A re-attached player takes a cached bitmap again and refills it from Local, which it kept.
    if (mInternalBitmapCoplete == null && mInternalBitmapLocal != null) {
      mInternalBitmapCoplete = mCacheHolder.getEmptyBitmap(mInternalBitmapLocal.getWidth() + 1, mInternalBitmapLocal.getHeight());
      mInternalCanvasComplete = new Canvas(mInternalBitmapCoplete);
      mInternalCanvasComplete.drawBitmap(mInternalBitmapLocal, 0, 0, null);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Only the cached bitmap goes back to the holder; Local is not recycled here.
    mCacheHolder.returnEmptyBitmap(mInternalBitmapCoplete);
    mInternalBitmapCoplete = null;
  }

  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    switch (mState) {
      case IDLE:
        break;
      case PLAYBACK_PREPARE:
        mStepNumber = 0;
        // Each playback starts on white, not on the previous playback's last frame.
        mInternalCanvasComplete.drawColor(Color.WHITE);
        mInternalCanvasLocal.drawColor(Color.WHITE);
        for (MovieAction movieAction : mRecordedActionList) {
          // All actions are prepared before the first step is drawn.
          movieAction.prepareAction();
        }
        mState = State.PLAYBACK_IN_PROGRESS;
        invalidate(); // schedule additional draw on next screen frame
        break;
      case PLAYBACK_IN_PROGRESS:
        if (mStepNumber >= mRecordedActionList.size()) {
          mState = State.IDLE;
          break;
        }

        MovieAction currentAction = mRecordedActionList.get(mStepNumber);

        // Reset Local from Complete so a partial action is not drawn twice across frames.
        mInternalCanvasLocal.drawBitmap(mInternalBitmapCoplete, 0, 0, null);
        currentAction.setInitialBItmap(mInternalBitmapCoplete);
        boolean isActionCompleted = currentAction.draw(mInternalCanvasLocal);
        if (isActionCompleted) {
          mStepNumber++; // another action will be executed on next call
          // Local is committed into Complete only when the action reports done.
          mInternalCanvasComplete.drawBitmap(mInternalBitmapLocal, 0, 0, null);
        }

        if (mStepNumber < mRecordedActionList.size()) {
          // The next frame comes after the action's duration. After the last action no redraw is
          // scheduled, so the state moves to IDLE only on the next draw.
          postInvalidateDelayed(currentAction.getDurationMs());
        }
        break;
    }

    canvas.drawBitmap(mInternalBitmapLocal, 0, 0, null);
  }

}
