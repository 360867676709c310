/*
 * Holds the drawing screen's shared views in static fields, sets the sizes of the bottom and right
 * trays from the stored screen size, and wires the tray tabs to show or hide their panels. It also
 * builds the default brush paint and sets up the storage folder paths in Constants. The expected
 * call order is initlayouts, then initAnimations, because the click listeners use the views that
 * initlayouts finds. SharedResources.screen_width and screen_height must be set before
 * initlayouts, because the tray sizes and the canvas size come from them.
 */
package com.obtevia.shared;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obtevia.core.AnimationsHelper;
import com.obtevia.core.Constants;
import com.obtevia.core.DrawingCanvasView;
import com.obtevia.util.Utils;

import java.io.File;

public class SharedLayouts
{
	
	/**
	 * These static view references stay null until initlayouts assigns them, and every instance
	 * shares them.
	 */
	public static RelativeLayout parent = null;
	public static LinearLayout paintArea = null;
	
	public static LinearLayout bottom_tray = null;
	public static LinearLayout bottom_scroll = null;
	
	public static HorizontalScrollView bottom_scroll_scroll = null;
	public static LinearLayout bottom_scroll_2 = null;
	
	public static LinearLayout right_tray = null;
	public static LinearLayout right_scroll = null;
	
	public static ViewGroup right_panel = null;
	
	public static LinearLayout right_tray_tag=null;
	
	public static DrawingCanvasView mDrawingCanvasView = null;
	
	public static View mStampControlPanel = null;

	public static AnimationsHelper mAnimations = null;
	
	/**
	 * The constructor ignores its context, and no state is set up until the init methods run.
	 */
	public SharedLayouts 
	(
			Context _context
	)
	{
		
	}
	

	/**
	 * Every lookup resolves its id by name through Utils.getIdResId, so each id must exist in the
	 * activity's current content view before this runs.
	 */
	public void initlayouts(Activity _activity) 
	{

		parent = (RelativeLayout) _activity.findViewById(Utils.getIdResId("parent"));
		paintArea = (LinearLayout) _activity.findViewById(Utils.getIdResId("paint_area"));
		bottom_scroll = (LinearLayout) _activity.findViewById(Utils.getIdResId("bottom_scroll"));
		bottom_scroll_scroll = (HorizontalScrollView) _activity.findViewById(Utils.getIdResId("bottom_scroll_parent"));
		bottom_scroll_2 = (LinearLayout) _activity.findViewById(Utils.getIdResId("bottom_scroll_2"));
		// The bottom tray height is set on its existing layout params to one eighth of the screen
		// height, so a 1600-pixel-tall screen gives 200 pixels.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottom_scroll.getLayoutParams();
		params.height = (int)(SharedResources.screen_height * 0.125);
		bottom_scroll.setVisibility(View.VISIBLE);
		
		bottom_tray = (LinearLayout) _activity.findViewById(Utils.getIdResId("bottm_tray"));
		
		right_scroll = (LinearLayout) _activity.findViewById(Utils.getIdResId("right_scroll"));
		right_panel = (ViewGroup) _activity.findViewById(Utils.getIdResId("right_scroll_parent"));
		right_panel.setVisibility(View.VISIBLE);
		// The right panel width is 9% of the screen width, cut to an int, so 1280 pixels gives
		// 115.
		RelativeLayout.LayoutParams rightPanelParams = (RelativeLayout.LayoutParams) right_panel.getLayoutParams();
		rightPanelParams.width = (int)(SharedResources.screen_width * 0.09);
		right_tray = (LinearLayout) _activity.findViewById(Utils.getIdResId("right_tray"));
		
		right_tray_tag = (LinearLayout) _activity.findViewById(Utils.getIdResId("right_tray_tag"));
		
		// Only on Amazon devices is the tag moved toward the top of its column.
		if (Utils.isAmazonDevice())
			moveRightTrayTagUp(_activity);
		
		// A fresh canvas the size of the screen replaces anything already in the paint area, so
		// calling this again drops the previous canvas view.
		mDrawingCanvasView = new DrawingCanvasView(_activity, SharedResources.screen_width,SharedResources.screen_height);
		paintArea.removeAllViews();
		paintArea.addView(mDrawingCanvasView);
	}

	private void moveRightTrayTagUp(Activity _activity)
	{
		View topWeightView = _activity.findViewById(Utils.getIdResId("right_tray_tag_weight_top"));
		View bottomWeightView = _activity.findViewById(Utils.getIdResId("right_tray_tag_weight_bottom"));
		// This amount of weight moves from the top spacer to the bottom spacer, so two spacers at
		// weight 1 become 0.2 and 1.8.
		float weightShift = .8f;
		
		// Without the top spacer the method leaves both spacers unchanged.
		if (topWeightView == null) return;
		
		LinearLayout.LayoutParams topWeightLP = (LinearLayout.LayoutParams) topWeightView.getLayoutParams();
		// When the view has no params, new ones with weight 1 are created, so the shift starts
		// from an even split.
		if (topWeightLP == null)
		{
			topWeightLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0);
			topWeightLP.weight = 1;
		}
		topWeightLP.weight -= weightShift;
		
		LinearLayout.LayoutParams bottomWeightLP = (LinearLayout.LayoutParams) bottomWeightView.getLayoutParams();
		if (bottomWeightLP == null)
		{
			bottomWeightLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0);
			bottomWeightLP.weight = 1;
		}
		bottomWeightLP.weight += weightShift;
	}
	
	
	/**
	 * Call this only after initlayouts, because both listeners use tray views that are still null
	 * before it.
	 */
	public void initAnimations(Context _context)
	{
		mAnimations = new AnimationsHelper(_context);
		
		// Each tab reads the current visibility flag in SharedResources on every click and asks
		// AnimationsHelper for the opposite state.
		right_tray_tag.setSoundEffectsEnabled(false);
		right_tray_tag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(SharedResources.right_show)
				{
					mAnimations.hideRightPanel(right_panel,right_tray);
				}else{
					mAnimations.showRightPanel(right_panel,right_tray);
				}
			}
		});
		
		bottom_tray.setSoundEffectsEnabled(false);
		bottom_tray.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(SharedResources.bottom_show)
				{
					mAnimations.hideBottomPanel(bottom_scroll,bottom_tray);
				}else{
					mAnimations.showBottomPanel(bottom_scroll,bottom_tray);
				}
			}
		});		
	}

	public void initPaint() 
	{
		// The paint takes the current SharedResources.rgbColor, so set that color first if the
		// starting color matters.
		SharedResources.mPaint = getDefaultPaint();
		SharedResources.mPaint.setStrokeWidth(10);
	}	
	
	/**
	 * Each call returns a new Paint in fill style with round joins and caps, anti-aliasing and
	 * dithering turned on.
	 */
	public static Paint getDefaultPaint()
	{
		Paint defaultPaint = new Paint(Paint.DITHER_FLAG);
		defaultPaint.setAntiAlias(true);
		defaultPaint.setDither(true);
		defaultPaint.setColor(SharedResources.rgbColor);
		defaultPaint.setStyle(Paint.Style.FILL);
		defaultPaint.setStrokeJoin(Paint.Join.ROUND);
		defaultPaint.setStrokeCap(Paint.Cap.ROUND);
		
		return defaultPaint;	
	}
	
	public void initConstants(Context _context)
	{
		// The app-specific external files folder is used first, with the internal files folder as
		// the fallback when it is unavailable.
		File externalPathFile = _context.getExternalFilesDir(null);
		File pathFile = null;
		String currentPath = "";
		
		if (externalPathFile == null)
			externalPathFile = _context.getFilesDir();
		
		// The package name is added as an extra subfolder, so every folder built on currentPath
		// ends up as <files dir>/<package>/....
		currentPath = externalPathFile.getAbsolutePath() + "/" + _context.getPackageName();
	    	currentPath += "/";
		// The gallery root starts as the app's own path and is replaced by the shared external
		// storage root, or the data directory when that is null.
		String externalRoot = currentPath;
		
		pathFile = Environment.getExternalStorageDirectory();
		if (pathFile == null)
			pathFile = Environment.getDataDirectory();

		if (pathFile != null)
		externalRoot = pathFile.getAbsolutePath() + "/";
		
	    	// The database folder always sits in internal storage and is created along with any
	    	// missing parent folders.
	    	Constants.INTERNAL_STORAGE_FOLDER_NAME = _context.getFilesDir().getAbsolutePath();
	    	Constants.INTERNAL_STORAGE_FOLDER_NAME_DATA = Constants.INTERNAL_STORAGE_FOLDER_NAME + "/databases/";
		(new File(Constants.INTERNAL_STORAGE_FOLDER_NAME_DATA)).mkdirs();
	    	
    		// The gallery is the only folder built on the shared root, and the other four sit
    		// under the app's own path.
    		Constants.EXTERNAL_STORAGE_FOLDER_NAME_DATA = currentPath + "databases/";
    		Constants.EXTERNAL_STORAGE_FOLDER_PICTURES = currentPath + "ObteVia/Pictures";
    		Constants.EXTERNAL_STORAGE_FOLDER_GALLERY =  externalRoot + "ObteVia/Gallery";
    		Constants.EXTERNAL_STORAGE_FOLDER_MOVIES = currentPath + "ObteVia/Movies";
    		Constants.EXTERNAL_STORAGE_DOODLE_STORE_DIR = currentPath + "ObteVia/Store";

    		(new File(Constants.EXTERNAL_STORAGE_FOLDER_PICTURES)).mkdirs();
    		(new File(Constants.EXTERNAL_STORAGE_FOLDER_GALLERY)).mkdirs();
    		(new File(Constants.EXTERNAL_STORAGE_FOLDER_MOVIES)).mkdirs();
    		(new File(Constants.EXTERNAL_STORAGE_FOLDER_NAME_DATA)).mkdirs();
    		(new File(Constants.EXTERNAL_STORAGE_DOODLE_STORE_DIR)).mkdirs();	    	
    	
	}

}
