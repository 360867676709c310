/*
 * Keeps the page bitmap in SharedResources.mBitmap, with a Canvas that draws into it, and sends
 * touch input through the inner PaintListener to the current DrawingTool, the fill bucket, stamp
 * placement or zoom logic. Touch points are mapped from the zoomed view back to page coordinates
 * by filterScaleXY, using the same TransformInfo that onDraw applies while transforms are enabled.
 * Finished strokes, fills and stamps are stored in the UndoRedoStack and recorded in the
 * DrawingMovie. Much of the state is static in SharedResources and SharedLayouts, and
 * setDrawingTool must be called before touches arrive, since the touch handlers use the tool
 * without a null check.
 */
package com.obtevia.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obtevia.core.tool.draw.DrawingTool;
import com.obtevia.core.tool.draw.StampTool;
import com.obtevia.core.tool.fillbucket.FillBucket;
import com.obtevia.core.tool.movie.DrawingMovie;
import com.obtevia.shared.SharedFunctions;
import com.obtevia.shared.SharedLayouts;
import com.obtevia.shared.SharedResources;
import com.obtevia.util.Logger;
import com.obtevia.util.TransformInfo;
import com.obtevia.util.Utils;

public class DrawingCanvasView extends View {
	/**
	 * Draws into the shared page bitmap; tool begin/finish calls and stamp captures commit pixels
	 * through it.
	 */
	private Canvas mCanvas;
	private DrawingTool mDrawingTool;
	private UndoRedoStack mDrawStack;

	private PaintListener mPaintListener;

	/**
	 * Cleared whenever the tool or its enabled state changes, so onTouch ignores the rest of the
	 * current gesture until the next ACTION_DOWN.
	 */
	private boolean mIsTouchValid;
	/**
	 * Start time of the current FPS window and the number of frames counted in it; a window lasts
	 * 250 ms.
	 */
	long mFpsTs;
	long mFpsMeasured;
	long FPS_MEASURE_INTERVAL = 250;
	public TransformInfo mTransformInfo = new TransformInfo();
	/**
	 * False at first and during zoom animations, so the ScaleAnimation scaling is not applied a
	 * second time by onDraw or filterScaleXY; set true when an animation ends.
	 */
	protected boolean mTransformEnabled;
	private LongOperationCallback mLongOperationCallback;
	private DrawingMovie mDrawingMovie = new DrawingMovie();
	private OnTouchEvent mOnTouchEvent;
	/**
	 * Alpha from 0 to 255, applied to the shared paint before each new stroke segment.
	 */
	private int mOpacity=255;
	
	/**
	 * Replaces the static Picture and bitmap with fresh ones of the page size and fills the bitmap
	 * white, so other users of SharedResources see the new page.
	 */
	public DrawingCanvasView(Context c, int pageWidth, int pageHeight) {
		super(c);
		SharedResources.mPicture = new Picture();
		SharedResources.mBitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(SharedResources.mBitmap);
		mCanvas.drawColor(Color.WHITE);

		mPaintListener = new PaintListener(c);
		setOnTouchListener(mPaintListener);

		mDrawStack = new UndoRedoStack(pageWidth, pageHeight);
	}

	public void onPause() {
	}

	public void onResume() {
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Logger.d(this, "onSizeChanged: w/h/oldw/oldh = " + w + "/" + h + "/" + oldw + "/" + oldh);
	}

	/**
	 * Animates from the current scale back to 1 around the current pivot; the 1 ms duration still
	 * runs the listener, so the non-animated case resets the shared zoom state the same way.
	 */
	public void resetZoom(boolean animated) {
		final float scaleX = mTransformInfo.getScale().x;
		final float scaleY = mTransformInfo.getScale().y;
		final float pivotX = mTransformInfo.getPivot().x;
		final float pivotY = mTransformInfo.getPivot().y;
		ScaleAnimation animation = new ScaleAnimation(scaleX, 1, scaleY, 1, pivotX, pivotY);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				setTransformEnable(false);
				invalidate();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setTransformEnable(true);

				// apply UI change when animation ends
				SharedResources.scale = 1;
				SharedResources.zoomedIn = false;
				SharedResources.touchToZoom = true;
				mTransformInfo.setPivot(0, 0);
				mTransformInfo.setScale(1, 1);
				setDrawingToolEnabled(true);
			}
		});
		if (animated) {
			animation.setDuration(1000);
		} else {
			animation.setDuration(1);
		}
		animation.setFillAfter(true);

		DrawingCanvasView.this.startAnimation(animation);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// While transforms are enabled, the canvas is scaled around the pivot and the tool gets
		// the inverse factor, for example 0.5 at 2x zoom; restoreToCount keeps the scale from
		// leaking to other drawing.
		final float scaleX = mTransformInfo.getScale().x;
		final float scaleY = mTransformInfo.getScale().y;
		final float pivotX = mTransformInfo.getPivot().x;
		final float pivotY = mTransformInfo.getPivot().y;

		int saveCount = canvas.save();
		if (mTransformEnabled) {
			canvas.scale(scaleX, scaleY, pivotX, pivotY);
			mDrawingTool.setScale(1 / scaleX);
		}

		if (mDrawingTool != null && mDrawingTool.isEnabled()) {
			mDrawingTool.draw(canvas);

		} else {
			// With no tool, or a disabled one, only the committed bitmap is shown.
			canvas.drawBitmap(SharedResources.mBitmap, 0.0f, 0.0f, null);

		}

		canvas.restoreToCount(saveCount);
	}

	/**
	 * Logs frames per window as a rate; for example, 15 frames counted over 250 ms gives 15 * 1000
	 * / 250 = 60 fps. The reset happens before the increment, so the frame that opens a window
	 * counts as its first.
	 */
	private void updateFPSCounter() {
		long ts = System.currentTimeMillis();
		long measuredIntevral = ts - mFpsTs;
		if (measuredIntevral >= FPS_MEASURE_INTERVAL) {
			if (mFpsMeasured >= 0) {
				float fpsPerSec = mFpsMeasured * 1000f / measuredIntevral;
				Logger.d("fps", "fps = " + fpsPerSec);
			}
			mFpsMeasured = 0;
			mFpsTs = ts;
		}
		++mFpsMeasured;
	}

	/**
	 * Commits the floating stamp into the page. It first removes the stamp frame and hides the
	 * panels, then converts the stamp's scale and position from zoomed screen space into page
	 * space, and then posts the capture so it runs after layout has placed the stamp.
	 */
	public void putStamp() {
		if (SharedLayouts.mStampControlPanel != null) { // remove frame
			SharedLayouts.mStampControlPanel.setAnimation(null);
			SharedLayouts.parent.removeView(SharedLayouts.mStampControlPanel);
			SharedLayouts.mStampControlPanel = null;
		}
		if (SharedResources.customStamp != null) {
			setControlsVisibilty(View.GONE); // hide controls before capturing screen
			final StampView stampView = SharedResources.customStamp;

			stampView.setVisibility(View.VISIBLE);
			if (mTransformInfo.isScaled()) {
				// modify scale
				PointF scale = stampView.getScale();
				// At 2x zoom, a stamp shown at scale 1 becomes 0.5 in page space.
				float scaleX = scale.x / mTransformInfo.getScale().x;
				float scaleY = scale.y / mTransformInfo.getScale().y;
				stampView.setScale(scaleX, scaleY);

				// modify left/top
				final PointF leftTop = stampView.getLeftTop();
				PointF p = filterScaleXY(leftTop.x, leftTop.y);
				stampView.setLeftTop(p);
			}
			
			// use post() to get correct coordinates after moved
			stampView.post(new Runnable() {
				@Override
				public void run() {
					setTransformEnable(false);
					SharedLayouts.parent.setDrawingCacheEnabled(true);
					SharedLayouts.parent.buildDrawingCache();
					Bitmap bmp = SharedLayouts.parent.getDrawingCache();
					// Draws a snapshot of the whole parent layout onto the page; the controls are
					// hidden first, so only the canvas and the stamp end up in it.
					mCanvas.drawBitmap(bmp, 0, 0, SharedResources.mPaint);
					SharedLayouts.parent.destroyDrawingCache();
					SharedLayouts.parent.setDrawingCacheEnabled(false);
					setTransformEnable(true);

					setControlsVisibilty(View.VISIBLE); // show when painting done

					SharedLayouts.parent.removeView(SharedResources.customStamp);

					SharedResources.customStamp = null;
					invalidate();

					// The undo snapshot and the movie frame come after the stamp pixels have been
					// committed.
					storeForUndoRedo();
					mDrawingMovie.recordFullScreen();
				}
			});
		}
	}

	public void storeForUndoRedo() {
		mDrawStack.store();
	}

	public void undo() {
		mDrawStack.undo();
	}

	public void redo() {
		mDrawStack.redo();
	}

	public void resetUndoRedoStack() {
		mDrawStack.reset();
	}

	public void recordFullScreen() {
		mDrawingMovie.recordFullScreen();
	}

	/** View.VISIBLE, View.INVISIBLE or View.GONE **/
	private void setControlsVisibilty(int vis) {
		if (vis == View.VISIBLE) {
			AnimationsHelper animationsHelper = new AnimationsHelper(getContext());
			animationsHelper.showRightPanel(SharedLayouts.right_panel, SharedLayouts.right_tray, false);
			animationsHelper.showBottomPanel(SharedLayouts.bottom_scroll, SharedLayouts.bottom_tray, false);
		} else {
			SharedLayouts.bottom_scroll.setVisibility(vis);
			SharedLayouts.bottom_tray.setVisibility(vis);
			SharedLayouts.right_panel.setVisibility(vis);
			SharedLayouts.right_tray.setVisibility(vis);
		}

		if (SharedLayouts.mStampControlPanel != null) { // remove frame
			SharedLayouts.parent.removeView(SharedLayouts.mStampControlPanel);
			SharedLayouts.mStampControlPanel = null;
		}
		if (SharedResources.customStamp != null) {
			View stampRoot = SharedResources.customStamp.findViewById(Utils.getIdResId("stamp_content"));
			stampRoot.setBackgroundResource(0);
		}
	}

	private void setTransformEnable(boolean enable) {
		mTransformEnabled = enable;
	}

	// allow to set a callback
	public void setLongOperationCallback(LongOperationCallback callback) {
		mLongOperationCallback = callback;
	}

	public void onLongOperationStarted(int type) {
		if (mLongOperationCallback != null)
			mLongOperationCallback.onLongOperationStarted(type);
	}

	public void onLongOperationFinished(int type) {
		if (mLongOperationCallback != null)
			mLongOperationCallback.onLongOperationFinished(type);
	}

	public DrawingTool getDrawingTool() {
		return mDrawingTool;
	}

	/**
	 * Destroys the previous tool, hands the new one the shared bitmap and drops the current
	 * gesture; the argument must not be null.
	 */
	public void setDrawingTool(DrawingTool dawingTool) {
		if (mDrawingTool != null) {
			mDrawingTool.destroy();
		}
		mDrawingTool = dawingTool;
		mDrawingTool.setInitialBitmap(SharedResources.mBitmap);
		setTouchValid(false);

		System.gc();
	}

	/**
	 * Needs a tool to be set, and also invalidates the current gesture.
	 */
	public void setDrawingToolEnabled(boolean isEnabled) {
		mDrawingTool.setEnabled(isEnabled);
		setTouchValid(false);
	}

	private void setTouchValid(boolean isValid) {
		mIsTouchValid = isValid;
	}

	public DrawingMovie getDrawingMovie() {
		return mDrawingMovie;
	}

	public void resetDrawingMovie() {
		mDrawingMovie.reset();
	}

	/**
	 * Maps view coordinates to page coordinates only while transforms are enabled; otherwise the
	 * point is returned as it is.
	 */
	private PointF filterScaleXY(float x, float y) {
		PointF p = new PointF(x, y);
		if (mTransformEnabled) {
			final float pivotX = mTransformInfo.getPivot().x;
			final float pivotY = mTransformInfo.getPivot().y;
			final float scaleX = mTransformInfo.getScale().x;
			final float scaleY = mTransformInfo.getScale().y;
			p = filterScaleXY(x, y, scaleX, scaleY, pivotX, pivotY);
		}
		return p;
	}

	private PointF filterScaleXY(PointF pos, PointF scale, PointF pivot) {
		return filterScaleXY(pos.x, pos.y, scale.x, scale.y, pivot.x, pivot.y);
	}

	/**
	 * Inverts a scale about the pivot; with pivot 100, scale 2 and x 300, the result is (300 -
	 * 100) / 2 + 100 = 200.
	 */
	private PointF filterScaleXY(float x, float y, float scaleX, float scaleY, float pivotX, float pivotY) {
		PointF p = new PointF(x, y);
		p.x = (x - pivotX) / scaleX + pivotX;
		p.y = (y - pivotY) / scaleY + pivotY;
		return p;
	}

	public Canvas getCanvas() {
		return mCanvas;
	}

	// long operations cooperation
	public static interface LongOperationCallback {
		void onLongOperationStarted(int type);

		void onLongOperationFinished(int type);
	}

	/**
	 * Turns touch events into zoom, stamp or drawing actions, keeping stroke state between events.
	 */
	public class PaintListener implements OnTouchListener {

		private Context mContext;

		// IMPORTANT: using these members to cache states between calls
		private float mPrevX;
		private float mPrevY;
		/**
		 * Set only when touchStart runs with an enabled tool; move and up events are ignored
		 * without it.
		 */
		private boolean mIsDrawingStarted;
		private long mColorChangeLastTick;
		private static final long COLOR_CHANGE_INTERVAL = 300;
		/**
		 * A move is dropped when it is under 5 page units on both axes.
		 */
		private static final float TOUCH_TOLERANCE = 5;

		public PaintListener(Context c) {
			mContext = c;
		}

		/**
		 * The order is: the rainbow colour may change, then the tool begins drawing, then either a
		 * fill starts or a new segment with the current opacity begins and movie recording starts.
		 */
		private void touchStart(float x, float y) {
			if (mDrawingTool.isEnabled() == false) {
				return;
			}

			mIsDrawingStarted = true;
			generateRandomPaintIfNeede(x, y);
			mDrawingTool.onDrawBegin(mCanvas);

			if (!prepareFillBucket(x, y)) {
				SharedResources.mPaint.setAlpha(mOpacity);
				mDrawingTool.startNewSegment(x, y, SharedResources.mPaint.getColor());

				// save path data
				int path_color = mDrawingTool.getCurrentColor();
				float path_thikness = mDrawingTool.getStrokeWidth();
				mDrawingMovie.beginRecordPath(mDrawingTool.getType(), x, y, path_color, path_thikness);

				mPrevX = x;
				mPrevY = y;
			}
		}

		/**
		 * With the previous point at (10,10), a move to (13,12) is skipped, while (16,12) is added
		 * because dx is 6.
		 */
		private void touchMove(float x, float y) {
			if (mDrawingTool.isEnabled() == false || !mIsDrawingStarted) {
				return;
			}

			generateRandomPaintIfNeede(x, y);

			float dx = Math.abs(x - mPrevX);
			float dy = Math.abs(y - mPrevY);
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				mDrawingTool.addPoint(x, y);
				mPrevX = x;
				mPrevY = y;

				mDrawingMovie.addPoint(x, y, mDrawingTool.getCurrentColor(), mDrawingTool.getStrokeWidth());
			}
		}

		/**
		 * Finishes the tool stroke and the movie path, then ends the drawing state.
		 */
		private void touchUp() {
			if (mDrawingTool.isEnabled() == false || !mIsDrawingStarted) {
				return;
			}

			mDrawingTool.onDrawFinish(mCanvas);
			mDrawingMovie.finishPathRecording();
			mIsDrawingStarted = false;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean needInvalidate = true;
			int action = event.getAction();
			// After the tool changes, events are ignored until a fresh ACTION_DOWN starts a new
			// gesture.
			if (!mIsTouchValid && action != MotionEvent.ACTION_DOWN) {
				return false;
			}
			setTouchValid(true);

			PointF p = filterScaleXY(event.getX(), event.getY());
			final float x = p.x;
			final float y = p.y;

			// A zoom touch is used only to zoom, and touchToZoom is turned off inside, so the next
			// touch draws.
			if (isZoomed() && SharedResources.touchToZoom) { // Zoom It!
				performZoomLogic(v, x, y);
				return true;
			} else if (SharedResources.stampMode || (mDrawingTool instanceof StampTool)) {
				if (SharedResources.selected_stamp_id != null) { // conditions
					performInitialStampOperations(v, x, y);
				}
				return true;
			}

			if (needInvalidate) {
				// painting modes: 8 is spray, which draws nothing on move/up
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Every painting mode starts a stroke on down.
					switch (SharedResources.paintingMode) {
					case 1:
					case 2:
					case 10:
						touchStart(x, y);
						break;
					case 8:
						touchStart(x, y);
						break;
					default:
						touchStart(x, y);
					}
					SharedLayouts.mDrawingCanvasView.invalidate();
					break;

				case MotionEvent.ACTION_MOVE:
					switch (SharedResources.paintingMode) {
					case 8:
						break; // do nothing
					default:
						touchMove(x, y);
					}
					SharedLayouts.mDrawingCanvasView.invalidate();
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// The undo snapshot is taken before touchUp runs onDrawFinish; spray mode (8)
					// skips both steps.
					if (SharedResources.paintingMode != 8) {
						storeForUndoRedo(); // save the bitmat for undo/redo purposes
					}

					switch (SharedResources.paintingMode) {
					case 8:
						break;
					default:
						touchUp();
					}
					SharedLayouts.mDrawingCanvasView.invalidate();

					/** notify callback on a single click finished */
					if (mOnTouchEvent != null)
						mOnTouchEvent.onTouchUp();
					break;
				}
			}

			return true;
		}

		// stamp operations
		private void performInitialStampOperations(View v, float x, float y) {
			// The selected drawable must be a BitmapDrawable. Measuring with 0,0 gives the stamp's
			// natural size; for a 100x80 stamp at scale 1 and a touch at (200,200), the left-top
			// is (150,160).
			Drawable selectedStampIcon = SharedFunctions.getDrawable(v.getContext(), SharedResources.selected_stamp_id);
			SharedFunctions.showStamp(mContext, ((BitmapDrawable) selectedStampIcon).getBitmap()); // sets the Bitmap and creates a new stamp

			// update in viewTree
			float scale = SharedResources.scale;
			SharedResources.customStamp.measure(0, 0);
			float w = SharedResources.customStamp.getMeasuredWidth() * scale;
			float h = SharedResources.customStamp.getMeasuredHeight() * scale;

			// center the stamp on the touch point
			SharedResources.customStamp.setLeftTop(x - w / 2, y - h / 2);
			// Clearing the id stops the next touch from creating another stamp.
			SharedResources.selected_stamp_id = null;

			// clear buttons background
			for (int i = 0; i < SharedLayouts.right_scroll.getChildCount(); i++) {
				LinearLayout l = (LinearLayout) SharedLayouts.right_scroll.getChildAt(i);
				l.setBackgroundResource(0);
			}
		}

		/**
		 * Stores the pivot and target scale, then animates from 1 to that scale. Transforms stay
		 * off during the animation and are turned back on at its end, along with the panels, the
		 * paint colour and the tool. The paint is made transparent meanwhile, so the touchStart at
		 * the end draws nothing visible.
		 */
		public void performZoomLogic(View v, float x, float y) {
			SharedResources.pivotX = x;
			SharedResources.pivotY = y;

			final float toX = SharedResources.scale;
			final float toY = SharedResources.scale;
			mTransformInfo.setPivot(x, y);
			mTransformInfo.setScale(toX, toY);

			ScaleAnimation animation = new ScaleAnimation(1, toX, 1, toY, x, y);
			animation.setDuration(1000);
			v.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// disable transform and view
					setTransformEnable(false);
					DrawingCanvasView.this.invalidate();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					setTransformEnable(true);
					DrawingCanvasView.this.invalidate();

					SharedLayouts.mAnimations.showRightPanel(SharedLayouts.right_panel, SharedLayouts.right_tray);
					SharedLayouts.mAnimations.showBottomPanel(SharedLayouts.bottom_scroll, SharedLayouts.bottom_tray);
					SharedResources.mPaint.setColor(SharedResources.rgbColor);
					setDrawingToolEnabled(true);
				}
			});

			SharedResources.touchToZoom = false;

			SharedResources.mPaint.setColor(Color.TRANSPARENT);

			// Toasts
			SharedResources.zoomToast.cancel();
			SharedResources.zoomToast = new Toast(mContext);
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View imgV = inflater.inflate(Utils.getLayoutResId("custom_zoom_notification2"), null);
			SharedResources.zoomToast.setView(imgV);
			SharedResources.zoomToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 15);
			SharedResources.zoomToast.setDuration(Toast.LENGTH_LONG);
			SharedResources.zoomToast.show();

			touchStart(x, y); // to avoid jump line from button press
		}

		/**
		 * performs random colors generation if needed and returns 'true' if the paint changed
		 */
		private boolean generateRandomPaintIfNeede(float x, float y) {
			boolean paintChanged = false;
			if (SharedResources.rgbColor == SharedResources.COLOR_RAINBOW) {
				long ts = System.currentTimeMillis();
				if (ts - mColorChangeLastTick > COLOR_CHANGE_INTERVAL) {
					++SharedResources.currentColor;
					if (SharedResources.currentColor >= SharedResources.rainbow_colors.length) {
						SharedResources.currentColor = 0;
					}
					int color = SharedResources.rainbow_colors[SharedResources.currentColor];
					SharedResources.mPaint.setColor(color);
					mColorChangeLastTick = ts;

					if (SharedResources.paintingMode == 1 || SharedResources.paintingMode == 3) {
						PorterDuffColorFilter porterduffColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
						SharedResources.mPaint.setColor(color);
						SharedResources.mPaint.setColorFilter(porterduffColorFilter);
					}
					if (SharedResources.paintingMode == 2) {
						float radius = (SharedResources.strokeSize + 1) * 2;
						SharedResources.mPaint.setShadowLayer(radius, 0, 0, color);
					}

					SharedResources.mPaint.setAlpha(mOpacity);
					mDrawingTool.startNewSegment(SharedResources.mPaint.getColor());
					paintChanged = true;
				}
			}
			return paintChanged;
		}
	}

	/**
	 * Returns false for any tool other than a fill bucket, so touchStart draws a stroke instead.
	 * Otherwise it truncates the point to integers, reports long operation 8 and starts an async
	 * fill; the completion runnable refreshes the view, records the frame, stores undo and reports
	 * the end.
	 */
	public boolean prepareFillBucket(float x, float y) {
		if ((mDrawingTool instanceof FillBucket) == false) {
			return false;
		}
		FillBucket fillBucket = (FillBucket) mDrawingTool;
		Point p = new Point((int) x, (int) y);
		// 8: fill bucket long operation id
		SharedLayouts.mDrawingCanvasView.onLongOperationStarted(8);
		fillBucket.setToleranceLevel(SharedResources.fillTolerance);
		fillBucket.setBitmap(SharedResources.mBitmap);
		if (SharedResources.rgbColor == SharedResources.COLOR_RAINBOW) {
			SharedResources.mPaint.setColor(SharedResources.COLOR_RAINBOW);
		}
		fillBucket.fillAsync(p, SharedResources.mPaint, new Runnable() {
			@Override
			public void run() {
				SharedLayouts.mDrawingCanvasView.invalidate();
				mDrawingMovie.recordFullScreen();
				storeForUndoRedo();
				SharedLayouts.mDrawingCanvasView.onLongOperationFinished(8);
			}
		});
		return true;
	}

	/**
	 * The zoom reset runs through a 1 ms animation, while the white fill, the movie reset and the
	 * undo reset happen at once.
	 */
	public void resetCanvas() {
		resetZoom(false);
		getCanvas().drawColor(Color.WHITE);

		resetDrawingMovie();
		resetUndoRedoStack();

		invalidate();

	}

	public boolean isZoomed() {
		return SharedResources.zoomedIn;
	}

	// touch events notofications
	public static interface OnTouchEvent {
		void onTouchUp();
	}

	public void setOnTouchEventListener(OnTouchEvent e) {
		mOnTouchEvent = e;
	}

	/**
	 * Clamps to 0..255, so 300 becomes 255 and -5 becomes 0.
	 */
	public void setOpacity(int opacity) {
		mOpacity = Math.max(0, Math.min(255, opacity));
		SharedResources.mPaint.setAlpha(mOpacity);
	}

	public int getOpacity() {
		return mOpacity;
	}

}
