/*
 * Builds a panel of views in SharedLayouts.parent and ties it to SharedResources.customStamp. The
 * zoom bar sets the stamp's scale, the rotate bar sets its rotation, and the close button removes
 * both the panel and the stamp. Only one panel exists at a time, because showControls removes the
 * old one first. The singleton keeps no state of its own; all shared state lives in SharedLayouts
 * and SharedResources, and showControls needs a non-null customStamp when it runs.
 */
package com.obtevia.core;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.obtevia.shared.SharedLayouts;
import com.obtevia.shared.SharedResources;
import com.obtevia.util.Utils;

/**
 * The control panel of the floating stamp: a zoom bar, a rotate bar and a close button. The
 * panel is kept in SharedLayouts.mStampControlPanel, which putStamp removes.
 */
public class StampOperations {

	/**
	 * The bar range 0..150 maps to a scale of 0.5..2.0 in steps of 0.01.
	 */
	private static final int ZOOM_BAR_MAX = 150;
	private static final float ZOOM_MIN = 0.5f;
	/**
	 * The rotate bar moves one step per degree, from 0 to 360.
	 */
	private static final int ROTATE_BAR_MAX = 360;

	private static StampOperations sInstance = new StampOperations();

	private StampOperations() {
	}

	public static StampOperations getInstance() {
		return sInstance;
	}

	/**
	 * Replaces any panel shown before with a new one for the current stamp.
	 */
	public void showControls(Context context) {
		removeControls();

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundResource(Utils.getDrawableResId("gray_border"));

		// Zoom runs from 0.5 to 2.0, so the bar starts at scale 1 at 50 of 150.
		SeekBar zoomBar = addBar(context, panel, "stamp_zoom", "zoom_bar", ZOOM_BAR_MAX);
		// Only the x scale is read, because the listener sets x and y to the same value. Scale
		// 1.25 gives (1.25 - 0.5) * 100 = 75, and the cast truncates.
		zoomBar.setProgress((int) ((SharedResources.customStamp.getScale().x - ZOOM_MIN) * 100));
		// setProgress runs before the listener is attached, so the starting value is not written
		// back to the stamp.
		zoomBar.setOnSeekBarChangeListener(new BarListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 0 gives 0.5 and progress 150 gives 2.0.
				float scale = ZOOM_MIN + progress / 100f;
				SharedResources.customStamp.setScale(scale, scale);
			}
		});

		SeekBar rotateBar = addBar(context, panel, "stamp_rotate", "rotate_bar", ROTATE_BAR_MAX);
		// The cast drops any fraction of a degree.
		rotateBar.setProgress((int) SharedResources.customStamp.getRotateDegree());
		rotateBar.setOnSeekBarChangeListener(new BarListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// customStamp is read on each change, so the bar acts on whichever stamp is
				// current at that moment.
				SharedResources.customStamp.setRotateDegree(progress);
			}
		});

		ImageView close = new ImageView(context);
		close.setId(Utils.getIdResId("close_stamp"));
		close.setImageResource(Utils.getDrawableResId("stamp_close"));
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The panel, the stamp view and the stamp reference are all dropped, so the next
				// showControls needs a new customStamp.
				removeControls();
				SharedLayouts.parent.removeView(SharedResources.customStamp);
				SharedResources.customStamp = null;
			}
		});
		panel.addView(close);

		// The panel is 30% of the screen width (for example, 216 px on a 720 px screen) and is
		// pinned to the parent's top-left corner.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) (SharedResources.screen_width * 0.3), RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		SharedLayouts.parent.addView(panel, params);
		SharedLayouts.mStampControlPanel = panel;
	}

	private SeekBar addBar(Context context, LinearLayout panel, String iconName, String idName, int max) {
		LinearLayout row = new LinearLayout(context);
		ImageView icon = new ImageView(context);
		icon.setImageResource(Utils.getDrawableResId(iconName));
		row.addView(icon);
		SeekBar bar = new SeekBar(context);
		bar.setId(Utils.getIdResId(idName));
		bar.setMax(max);
		// A width of 0 with weight 1 lets the bar fill the row width left over after the icon.
		row.addView(bar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		panel.addView(row);
		return bar;
	}

	private void removeControls() {
		// The null check makes the call a no-op when no panel is shown.
		if (SharedLayouts.mStampControlPanel != null) {
			SharedLayouts.parent.removeView(SharedLayouts.mStampControlPanel);
			SharedLayouts.mStampControlPanel = null;
		}
	}

	/**
	 * Leaves only onProgressChanged for the anonymous listeners to implement.
	 */
	private abstract static class BarListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}
}
