/*
 * Slides the right and bottom panels in and out, fades their trays, and records in SharedResources
 * whether each panel is shown. The show and hide paths share one pattern keyed by a RelativeLayout
 * edge rule: hide pins the tray to that parent edge, and show removes the pin again. The
 * animations are static and load once, when the class is first used, through
 * DoodleApplication.single(), so the application's onCreate must have run before then.
 */
package com.obtevia.core;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.obtevia.DoodleApplication;
import com.obtevia.shared.SharedResources;
import com.obtevia.util.Utils;

/**
 * The panel animations, and showing and hiding of the right and bottom panels. A hidden panel's
 * tray moves to the screen edge so it stays reachable.
 */
public class AnimationsHelper {

	/**
	 * Each Animation object is shared by every call that uses it, across all instances of this
	 * class.
	 */
	public static Animation mSlideInLeft = load("slide_in_left");
	public static Animation mSlideOutLeft = load("slide_out_left");
	public static Animation mSlideInRight = load("slide_in_right");
	public static Animation mSlideOutRight = load("slide_out_right");
	public static Animation mSlideInBottom = load("slide_in_bottom");
	public static Animation mSlideOutBottom = load("slide_out_bottom");
	public static Animation mFade = load("fade_in");

	/**
	 * The context is not used; the animations come from the application instead.
	 */
	public AnimationsHelper(Context context) {
	}

	private static Animation load(String name) {
		return AnimationUtils.loadAnimation(DoodleApplication.single(), Utils.getAnimResId(name));
	}

	public void showRightPanel(View panel, View tray) {
		showRightPanel(panel, tray, true);
	}

	/**
	 * With animated false, the panel and tray only become visible, with no slide or fade.
	 */
	public void showRightPanel(View panel, View tray, boolean animated) {
		SharedResources.right_show = true;
		show(panel, tray, RelativeLayout.ALIGN_PARENT_RIGHT, animated ? mSlideInRight : null);
	}

	public void hideRightPanel(View panel, View tray) {
		SharedResources.right_show = false;
		hide(panel, tray, RelativeLayout.ALIGN_PARENT_RIGHT, mSlideOutRight);
	}

	public void showBottomPanel(View panel, View tray) {
		showBottomPanel(panel, tray, true);
	}

	public void showBottomPanel(View panel, View tray, boolean animated) {
		SharedResources.bottom_show = true;
		show(panel, tray, RelativeLayout.ALIGN_PARENT_BOTTOM, animated ? mSlideInBottom : null);
	}

	public void hideBottomPanel(View panel, View tray) {
		SharedResources.bottom_show = false;
		hide(panel, tray, RelativeLayout.ALIGN_PARENT_BOTTOM, mSlideOutBottom);
	}

	private void show(View panel, View tray, int edgeRule, Animation animation) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tray.getLayoutParams();
		// A rule value of 0 removes the edge rule, undoing the pin that hide added.
		params.addRule(edgeRule, 0);
		tray.setLayoutParams(params);
		panel.setVisibility(View.VISIBLE);
		tray.setVisibility(View.VISIBLE);
		if (animation != null) {
			panel.startAnimation(animation);
			tray.startAnimation(mFade);
		}
	}

	private void hide(View panel, View tray, int edgeRule, Animation animation) {
		// Unlike show, hide always animates; there is no unanimated form of the hide methods.
		panel.startAnimation(animation);
		tray.startAnimation(mFade);
		panel.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tray.getLayoutParams();
		// addRule with one argument sets the rule to TRUE, which pins the tray to the parent's
		// right or bottom edge while the panel is gone.
		params.addRule(edgeRule);
		tray.setLayoutParams(params);
	}
}
