/*
 * An image view that bounces back and forth by a fixed distance next to an anchor view and follows
 * the anchor on layout and scroll changes. startAnimation shows and places it, then after one
 * duration starts a forth move; each forth end starts a back move and each back end a forth move,
 * until cancelAnimation sets the cancelled flag and hides it. Two counters track running forth and
 * back animators and keep a new one from starting while they are 1 or more. Subclasses set the
 * axis, the image and the offset from the anchor.
 */
package com.obtevia.tutorial.arrow;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.obtevia.util.Logger;
import com.obtevia.util.Utils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class AnimatedArrow extends ImageView {
	protected boolean mIsActive;

	protected long duration = 300;
	/**
	 * With a duration of 300 ms the back move takes 300*2/3 = 200 ms.
	 */
	protected long durationBack = duration * 2 / 3;
	/**
	 * Travel of each move, from 30 converted by Utils.toPx.
	 */
	protected int distance = Utils.toPx(30f);
	protected boolean isHorizontalDirection = false;
	private int mAnimationForthMutex;
	private int mAnimationBackMutex;
	private boolean mIsAnimationCancelled;

    protected View mAnchorView;
	
	public enum ArrowDirection {
		RIGHT,
		DOWN
	}
	
	/**
	 * Layout and scroll changes in the anchor's tree reposition the arrow, or hide it if the
	 * anchor is not shown or the arrow is inactive.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			notifyAnchorPositionChanged();
			Logger.d(AnimatedArrow.class, "onGlobalLayout");
		}
	};
	
	private ViewTreeObserver.OnScrollChangedListener mOnScrollChangeListener = new ViewTreeObserver.OnScrollChangedListener() {
		@Override
		public void onScrollChanged() {
			notifyAnchorPositionChanged();
			Logger.d(AnimatedArrow.class, "onScrollChanged");
		}
	};
	
	public AnimatedArrow(Context context) {
		super(context);
		init();
	}

	public AnimatedArrow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AnimatedArrow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	public void start() {
		startAnimation();
	}

	public void stop() {
		cancelAnimation();
	}
	
	private void init() {
		setImageResource(Utils.getDrawableResId("tutorial_arrow_right"));

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);

		setLayoutParams(layoutParams);
		
		new Thread() {
			
			@Override
			public void run() {
				while (true) {
					try {
						sleep(150);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				Logger.d(AnimatedArrow.this, "mAnimationForthMutex/BackMutex = " + mAnimationForthMutex + "/" + mAnimationBackMutex);
				}
			}
		};
		
	}

	public void setAnchorView(View anchorView) {
		// The listeners are removed from the previous anchor's observer so that it stops moving
		// this arrow; removeOnGlobalLayoutListener exists only from API 16, so older versions use
		// the older name.
		if (mAnchorView != null) {
			ViewTreeObserver vto = mAnchorView.getViewTreeObserver();
			vto.removeOnScrollChangedListener(mOnScrollChangeListener);
			if (Build.VERSION.SDK_INT >= 16) {
	            vto.removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
	        } else {
	        	vto.removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
	        }
		}
		mAnchorView = anchorView;
		
		// Listener registration is deferred to the view's message queue and uses whatever
		// mAnchorView holds when it runs.
		post(new Runnable() {
			
			@Override
			public void run() {
				addListeners();
			}
		});

	}
	
	protected void addListeners() {
		ViewTreeObserver vto = mAnchorView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(mOnGlobalLayoutListener);
		vto.addOnScrollChangedListener(mOnScrollChangeListener);
	}

	public void startAnimation() {
		Logger.d(this, "startAnimation");
		mIsActive = true;
		
		// This first placement shows the arrow at once if the anchor is shown.
		notifyAnchorPositionChanged();
		
		mIsAnimationCancelled = false;
		// After one duration the arrow is placed again and both counters reset to 0, which also
		// clears the 2 set by cancelAnimation, so a restarted cycle can begin.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				notifyAnchorPositionChanged();
				mAnimationForthMutex = mAnimationBackMutex = 0;
				animateForth();
			}
		}, duration);
	}
	
	public void cancelAnimation() {
		mIsActive = false;
		// Setting both counters to 2 keeps any pending animateForth or animateBack runnable from
		// starting an animator; one end callback lowers a counter only to 1.
		mAnimationForthMutex = mAnimationBackMutex = 2;
		mIsAnimationCancelled = true;
		setVisibility(View.GONE);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (getVisibility() == View.VISIBLE) {
			super.onDraw(canvas);
		}
	}
	
	private void animateForth() {
		// start the animator from the view's message queue
		post(new Runnable() {
			
			@Override
			public void run() {
				// Below 1 means no forth animator is running; onAnimationStart raises the counter
				// and onAnimationEnd lowers it, so a call made while one runs starts nothing.
				if (mAnimationForthMutex < 1) {
					ViewPropertyAnimator animator = ViewPropertyAnimator.animate(AnimatedArrow.this)
						.setDuration(duration)
						.setListener(getForthAnimationListener());
					if (isHorizontalDirection) {
						// translationXBy adds to the current offset, so each forth move is undone
						// by the matching back move of -distance.
						animator.translationXBy(distance).start();
					} else {
						animator.translationYBy(distance).start();
					}
				}
			}
		});
	}
	
	public void startAnimationDelayed(long delayMillis) {
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				startAnimation();
			}
		}, delayMillis);
	}
	
	private void animateBack() {
		// start the animator from the view's message queue
		post(new Runnable() {
			
			@Override
			public void run() {
				if (mAnimationBackMutex < 1) {
					ViewPropertyAnimator animator = ViewPropertyAnimator.animate(AnimatedArrow.this)
							.setDuration(durationBack)
							.setListener(getBackAnimationListener());
						if (isHorizontalDirection) {
							animator.translationXBy(-distance).start();
						} else {
							animator.translationYBy(-distance).start();
						}
				}
			}
		});
	}
	
	private class ForthAnimatorListener implements Animator.AnimatorListener {

		@Override
		public void onAnimationStart(Animator animation) {
			mAnimationForthMutex += 1;
		}
		@Override
		public void onAnimationRepeat(Animator animation) {

		}
		@Override
		public void onAnimationEnd(Animator animation) {
			mAnimationForthMutex = Math.max(0, mAnimationForthMutex - 1);
			// Each finished forth move starts a back move unless cancelled, which keeps the bounce
			// looping.
			if (!mIsAnimationCancelled) animateBack();
		}
		@Override
		public void onAnimationCancel(Animator animation) {
			Logger.d(AnimatedArrow.this, "forth animation cancelled");
			// A cancelled animator restarts the whole cycle through startAnimation after 500 ms.
			startAnimationDelayed(500);
		}
	}
	
	private class BackAnimatorListener implements Animator.AnimatorListener {

		@Override
		public void onAnimationStart(Animator animation) {
			mAnimationBackMutex += 1;
		}
		@Override
		public void onAnimationRepeat(Animator animation) {

		}
		@Override
		public void onAnimationEnd(Animator animation) {
			mAnimationBackMutex = Math.max(0, mAnimationBackMutex - 1);
			if (!mIsAnimationCancelled) animateForth();
		}
		@Override
		public void onAnimationCancel(Animator animation) {
			Logger.d(AnimatedArrow.this, "back animation cancelled");
			startAnimationDelayed(500);
		}
	}
	
	protected void notifyAnchorPositionChanged() {
		// The arrow is visible only while active and while the anchor is set and shown; it then
		// moves to the anchor's screen coordinates, which subclasses offset.
		if (mAnchorView != null && mAnchorView.isShown() && mIsActive) {
			setVisibility(View.VISIBLE);

			int[] location = new int[2];
			mAnchorView.getLocationOnScreen(location);
			
			onAnchorLocationChanged(location[0], location[1]);
		} else {
			setVisibility(View.GONE);
		}
	}

    protected void onAnchorLocationChanged(int x, int y) {
		// ViewHelper sets the position through the library, so it also works on API levels that
		// lack View.setX.
		ViewHelper.setX(this, x);
		ViewHelper.setY(this, y);
	}
	
	private Animator.AnimatorListener getForthAnimationListener() {
		return new ForthAnimatorListener();
	}
	
	private Animator.AnimatorListener getBackAnimationListener() {
		return new BackAnimatorListener();
	}
	
	public View getAnchorView() {
		return mAnchorView;
	}
	
	public boolean isActive() {
		return mIsActive;
	}
}
