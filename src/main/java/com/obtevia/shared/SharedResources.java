/*
 * Holds the painting app's global state in static fields: the current paint, bitmap and picture,
 * screen size, tool and stamp settings, and panel visibility flags. It also keeps fixed palettes
 * and lists of drawable resource ids for the tool pickers. Those id arrays are filled by
 * Utils.getDrawableResId when the class first loads, so resource lookup must already work by then.
 * saveState resets the shared paint and stamp settings, and it needs mPaint, which initPaint sets.
 */
package com.obtevia.shared;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.widget.Toast;

import com.obtevia.core.StampView;
import com.obtevia.core.tool.draw.marker.Marker;
import com.obtevia.core.tool.fillbucket.FillTolerance;
import com.obtevia.core.tool.filter.BlurFilter;
import com.obtevia.core.tool.filter.GrayScaleFilter;
import com.obtevia.core.tool.filter.MotionBlurFilter;
import com.obtevia.core.tool.filter.SepiaFilter;
import com.obtevia.core.tool.filter.SharpenFilter;
import com.obtevia.modules.Item;
import com.obtevia.util.Utils;

import java.util.ArrayList;

public class SharedResources
{
	
	public static Paint mPaint = null;
	public static Bitmap mBitmap = null;
	public static Picture mPicture = null;
	
	/**
	 * Both sizes stay 0 until they are set, and the tray sizes and canvas size in initlayouts are
	 * taken from them.
	 */
	public static int screen_height = 0;
	public static int screen_width = 0;
	
	public static boolean store_flag = false;

	/**
	 * This negative marker is not a real color and stands for the rainbow choice at the front of
	 * colors.
	 */
	public static int COLOR_RAINBOW = -10;
	/**
	 * There are twelve entries: the rainbow marker first, then eleven fixed RGB colors.
	 */
	public static ArrayList<Integer> colors = new ArrayList<Integer>() {{
		add(COLOR_RAINBOW);
		add(Color.rgb(0,0,0));
		add(Color.rgb(0,158,76));
		add(Color.rgb(165,133,255));
		add(Color.rgb(16,0,61));
		add(Color.rgb(230,0,0));
		add(Color.rgb(255,159,107));
		add(Color.rgb(255,238,51));
		add(Color.rgb(255,255,255));
		add(Color.rgb(255,97,152));
		add(Color.rgb(65,30,30));
		add(Color.rgb(94,35,255));
	}};

	public static int currentColor = 0;
	/**
	 * These ten colors are the entries of colors without the rainbow marker and without white.
	 */
	public static final int[] random_colors = new int[]{Color.rgb(0,0,0),Color.rgb(0,158,76),Color.rgb(165,133,255),Color.rgb(16,0,61),Color.rgb(230,0,0),Color.rgb(255,159,107),Color.rgb(255,238,51),Color.rgb(255,97,152),Color.rgb(65,30,30),Color.rgb(94,35,255)};
	/**
	 * Seven hues running from red to violet.
	 */
	public static final int[] rainbow_colors = new int[]{Color.rgb(255,0,0),Color.rgb(255,127,0),Color.rgb(255,255,0),Color.rgb(0,255,0),Color.rgb(0,0,255),Color.rgb(75,0,130),Color.rgb(143,0,255)};
	
	public static float strokeSize = 1.0f;
	public static int rgbColor = 0;
	
	public static int paintingMode = 0;
	
	public static StampView customStamp = null;
	/**
	 * A stamp starts at 200 by 200 pixels before any scaling.
	 */
	public static int stampOriginalWidth = 200, stampOriginalHeight= 200;
	public static boolean zoomedIn = false;
	public static Toast zoomToast = null;
	public static int lastSelectTool = 0;
	//variable to store stampMode
	public static boolean stampMode = false;
	public static Bitmap mShape = null;

	public static float scale = 1.0f;
	public static float stampScale = 1.0f;
	public static boolean touchToZoom = true;
	
	/**
	 * The tray click listeners read these flags to choose between hiding and showing, and both
	 * panels start visible.
	 */
	public static boolean right_show = true;
	public static boolean bottom_show = true;

	//array to store fill tolerance
	public static int[] fillTolerance = FillTolerance.DEFAULT;
	
	public static int markerNum;

	public static int selected_shape;
	public static String selected_stamp_id;
	/**
	 * Twelve entries, the same count as colors, so the color index can also pick an icon here, and
	 * the crayons and brushes arrays keep the same count.
	 */
	public static int[] pencils = new int[]{
		Utils.getDrawableResId("pencil_256_256_256"),
		Utils.getDrawableResId("pencil_0_0_0"),
		Utils.getDrawableResId("pencil_0_158_76"),
		Utils.getDrawableResId("pencil_165_133_255"),
		Utils.getDrawableResId("pencil_16_0_61"),
		Utils.getDrawableResId("pencil_230_0_0"),
		Utils.getDrawableResId("pencil_255_159_107"),
		Utils.getDrawableResId("pencil_255_238_51"),
		Utils.getDrawableResId("pencil_255_255_255"),
		Utils.getDrawableResId("pencil_255_97_152"),
		Utils.getDrawableResId("pencil_65_30_30"),
		Utils.getDrawableResId("pencil_94_35_255")
	};
	
	
	
	public static int[] crayons = new int[]{
		Utils.getDrawableResId("crayon_256_256_256"),
		Utils.getDrawableResId("crayon_0_0_0"),
		Utils.getDrawableResId("crayon_0_158_76"),
		Utils.getDrawableResId("crayon_165_133_255"),
		Utils.getDrawableResId("crayon_16_0_61"),
		Utils.getDrawableResId("crayon_230_0_0"),
		Utils.getDrawableResId("crayon_255_159_107"),
		Utils.getDrawableResId("crayon_255_238_51"),
		Utils.getDrawableResId("crayon_255_255_255"),
		Utils.getDrawableResId("crayon_255_97_152"),
		Utils.getDrawableResId("crayon_65_30_30"),
		Utils.getDrawableResId("crayon_94_35_255")
	};
		
	public static int[] brushes = new int[]{
		Utils.getDrawableResId("brush_256_256_256"),
		Utils.getDrawableResId("brush_0_0_0"),
		Utils.getDrawableResId("brush_0_158_76"),
		Utils.getDrawableResId("brush_165_133_255"),
		Utils.getDrawableResId("brush_16_0_61"),
		Utils.getDrawableResId("brush_230_0_0"),
		Utils.getDrawableResId("brush_255_159_107"),
		Utils.getDrawableResId("brush_255_238_51"),
		Utils.getDrawableResId("brush_255_255_255"),
		Utils.getDrawableResId("brush_255_97_152"),
		Utils.getDrawableResId("brush_65_30_30"),
		Utils.getDrawableResId("brush_94_35_255")
	};
	
	public static int[] stamps = new int[]{
		Utils.getDrawableResId("ball"),
		Utils.getDrawableResId("bear"),
		Utils.getDrawableResId("blastsplash1"),
		Utils.getDrawableResId("panda"),
		Utils.getDrawableResId("bluecactus")
	};
	
	/**
	 * These six categories are in the same order as marker_drawableIDs, so one index picks both a
	 * category and its icon.
	 */
	public static Marker.Category markerCategoryList[] = new Marker.Category[]{
															Marker.Category.HEART,
			Marker.Category.STAR,
			Marker.Category.CIRCLE,
			Marker.Category.NUCLEAR,
			Marker.Category.NEON,
			Marker.Category.GLITTER
														};
	
	public static int[] marker_drawableIDs = new int[]{
		Utils.getDrawableResId("marker_heart"),
		Utils.getDrawableResId("marker_star"),
		Utils.getDrawableResId("marker_circle"),
		Utils.getDrawableResId("marker_nuclear"),
		Utils.getDrawableResId("marker_neon"),
		Utils.getDrawableResId("marker_glitter")
	};
	
	public static int[] values_drawableIDs = new int[]{
		Utils.getDrawableResId("heart_brush_70"),
		Utils.getDrawableResId("star_brush_70"),
		Utils.getDrawableResId("circle_brush_70"),
		Utils.getDrawableResId("nuclear_brush_70")
	};
	
	/**
	 * These are the filter tool IDs in the order they are listed.
	 */
	public static final int filters[] = new int[]{
		GrayScaleFilter.ID,
		SepiaFilter.ID,
		BlurFilter.ID,
		MotionBlurFilter.ID,
		SharpenFilter.ID
	};
	
	/**
	 * Each thumbnail lines up by index with the full background in canvas_values, and both arrays
	 * have five entries.
	 */
	public static int[] canvas_icons = new int[]{
		Utils.getDrawableResId("bg1_thumb"),
		Utils.getDrawableResId("bg2_thumb"),
		Utils.getDrawableResId("bg3_thumb"),
		Utils.getDrawableResId("bg4_thumb"),
		Utils.getDrawableResId("bg5_thumb")
	};
	
	
	public static int[] canvas_values = new int[]{
		Utils.getDrawableResId("bg1"),
		Utils.getDrawableResId("bg2"),
		Utils.getDrawableResId("bg3"),
		Utils.getDrawableResId("bg4"),
		Utils.getDrawableResId("bg5")
	};
	
	/**
	 * Both lists start empty and are filled at run time.
	 */
	public static ArrayList<Item> extraColors = new ArrayList<Item>();
	
	public static ArrayList<Item> extraMarkers = new ArrayList<Item>();
	
	public static float pivotX=0, pivotY=0;
 	
	
	/**
	 * Resets the shared paint to plain black with no color filter and a zero-radius shadow, then
	 * turns stamp mode off and drops the current shape. It throws if initPaint has not run yet,
	 * because mPaint would still be null.
	 */
	public static void saveState()
	{
		SharedResources.mPaint.setColor(Color.BLACK);
		SharedResources.mPaint.setColorFilter(null);
		SharedResources.mPaint.setShadowLayer(0, 0, 0, SharedResources.rgbColor);
		SharedResources.stampMode = false;
		SharedResources.mShape = null;
	}
}
