/*
 * Builds the drawing-tool palettes (pencils, crayons, brushes, neon markers, markers, stamps,
 * backgrounds and image filters) by merging built-in entries from SharedResources with items from
 * the store, deduplicating them with contains and sorting some of them. It also maps stroke sizes
 * and widths to ids, loads bitmaps from either a file path or a resource id, and places a custom
 * stamp view on the shared parent layout. A player id is kept as a one-line JSON object in a file:
 * generatePlayerIdIfNeeded writes that file, and getCurrentPlayerId reads it back. The class reads
 * static state from SharedResources and writes its customStamp field.
 */
package com.obtevia.shared;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obtevia.DoodleApplication;
import com.obtevia.core.Constants;
import com.obtevia.core.OnStampTouchListener;
import com.obtevia.core.StampOperations;
import com.obtevia.core.StampView;
import com.obtevia.core.tool.draw.Brush;
import com.obtevia.core.tool.draw.Crayon;
import com.obtevia.core.tool.draw.Pencil;
import com.obtevia.core.tool.draw.marker.Marker;
import com.obtevia.core.tool.draw.marker.MarkerNeon;
import com.obtevia.core.tool.filter.FilterFactory;
import com.obtevia.core.tool.filter.ImageFilter;
import com.obtevia.db.StoreHelper;
import com.obtevia.modules.Background;
import com.obtevia.modules.Item;
import com.obtevia.modules.Stamp;
import com.obtevia.util.Logger;
import com.obtevia.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedFunctions {

	/**
	 * Created eagerly when the class loads; the private constructor leaves getInstance as the only
	 * way to reach the instance methods.
	 */
	private static SharedFunctions instance = new SharedFunctions();
    private final static int WIDTH_ID_TRANSLATION = 1;
    private final static float WIDTH_ID_SCALE = 5;
	
	private SharedFunctions(){
		
	}
	
	public static SharedFunctions getInstance(){
	    return instance;
	}
	
	public String getHexFromInt(int color) {		
		// The mask drops the alpha byte, and %06X pads to six upper-case hex digits, so 0xFF00FF00
		// gives "#00FF00" and 0x0000FF gives "#0000FF".
		return String.format("#%06X", (0xFFFFFF & color));
	}
	
	/**
	 * Stroke sizes 0, 1 and 2 pick the base, "_70" and "_150" crayon drawables by name; any other
	 * size returns 0.
	 */
	public int getCrayonShapeRes(int strokeSize){
		int drawableResId = 0;

		switch (strokeSize) {
		case 0:
			drawableResId = Utils.getDrawableResId("crayon_brush");
			break;
		case 1:
			drawableResId = Utils.getDrawableResId("crayon_brush_70");
			break;
		case 2:
			drawableResId = Utils.getDrawableResId("crayon_brush_150");
			break;
		default:
			break;
		}
		
		return drawableResId;
	}
	
	/**
	 * markerNum 0 to 3 selects the shape and any other value returns 0. Within a shape, stroke
	 * size 0 and 1 pick the base and "_70" variants, and every other size, including negatives,
	 * falls through to "_150".
	 */
	public int getMarkerShapeRes(int strokeSize, int markerNum){
		int drawableResId = 0;

		switch (markerNum) {
		case 0:
			if (strokeSize == 0)
				drawableResId = Utils.getDrawableResId("heart_brush");
			else if (strokeSize == 1)
				drawableResId = Utils.getDrawableResId("heart_brush_70");
			else 
				drawableResId = Utils.getDrawableResId("heart_brush_150");
			break;
		case 1:
			if (strokeSize == 0)
				drawableResId = Utils.getDrawableResId("star_brush");
			else if (strokeSize == 1)
				drawableResId = Utils.getDrawableResId("star_brush_70");
			else
				drawableResId = Utils.getDrawableResId("star_brush_150");
			break;
		case 2:
			if (strokeSize == 0)
				drawableResId = Utils.getDrawableResId("circle_brush");
			else if (strokeSize == 1)
				drawableResId = Utils.getDrawableResId("circle_brush_70");
			else
				drawableResId = Utils.getDrawableResId("circle_brush_150");
			break;
		case 3:
			if (strokeSize == 0)
				drawableResId = Utils.getDrawableResId("nuclear_brush");
			else if (strokeSize == 1)
				drawableResId = Utils.getDrawableResId("nuclear_brush_70");
			else
				drawableResId = Utils.getDrawableResId("nuclear_brush_150");
			break;
		default:
			break;
		}
		
		return drawableResId;
	}

    /**
     * Ids map linearly to widths: id 0 gives (0 + 1) * 5 = 5, and id 2 gives 15.
     */
    public static float getWidthById(float id) {
        return (id + WIDTH_ID_TRANSLATION) * WIDTH_ID_SCALE;
    }

    public static int getIdByWidth(float width) {
        // Inverse of getWidthById; the int cast truncates toward zero, so width 15 gives 2, 12
        // gives 1.4 and then 1, 3 gives -0.4 and then 0, and 0 gives -1.
        return (int)((width / WIDTH_ID_SCALE) - WIDTH_ID_TRANSLATION);
    }

    /**
     * Built-in filter ids are added first and purchased ones after, so when two filters share an
     * id the built-in one is kept. A new StoreHelper is created on each call.
     */
    public List<ImageFilter> getImageFilterList(Context context) {
        List<ImageFilter> imageFilterList = new ArrayList<ImageFilter>();

        // Initialize image filter list
        FilterFactory filterFactory = new FilterFactory();
        // Filters in Doodle app
        for (int id: SharedResources.filters) {
            ImageFilter filter = filterFactory.getFilter(id);
            if (filter != null) {
                addFilterIfAllowed(imageFilterList, filter);
            }
        }
        // Filters purchased in app
        StoreHelper storeHelper = new StoreHelper(context);
        ArrayList<Item> purchasedFilters = storeHelper.getItemsByType("filters");
        for (Item item : purchasedFilters) {
            try {
                // The item info must be a decimal filter type; a non-numeric value is logged and
                // only that item is skipped.
                int type = Integer.parseInt(item.getInfo());
                ImageFilter filter = filterFactory.getFilter(type);
                if (filter != null) {
                    // The filter is configured from the purchase record before the duplicate-id
                    // check, so a filter that is later dropped has still been initialised.
                    filter.initFrom(item);

                    addFilterIfAllowed(imageFilterList, filter);
                }
            } catch (NumberFormatException e) {
                Logger.w(SharedFunctions.class,
                        "getInfo returned incorrect number. Skip purchased filter", e);
            }
        }

        return imageFilterList;
    }

    /**
     * Linear scan of the list, so the first filter added for an id always wins and later ones with
     * the same id are ignored.
     */
    private void addFilterIfAllowed(List<ImageFilter> imageFilterList, ImageFilter imageFilter) {
        boolean isAddingAllowed = true;
        // Check that filter was not added already
        for (ImageFilter filter: imageFilterList) {
            if (filter.getId() == imageFilter.getId()) {
                isAddingAllowed = false;
                break;
            }
        }

        if (isAddingAllowed) {
            imageFilterList.add(imageFilter);
        }
    }

	/**
	 * Built-in pencils pair colors.get(i) with pencils[i], so colors must hold at least
	 * pencils.length entries. Store colours then use "<info>-pencil.png" in the store directory,
	 * and the path is built whether or not that file exists. Duplicates are judged by
	 * Pencil.equals, and Arrays.sort on an Object[] uses natural ordering, so Pencil must be
	 * Comparable.
	 */
	public Object[] getPencilsArray(){

		ArrayList <Pencil> pencilList = new ArrayList <Pencil>();

		for (int i = 0 ; i< SharedResources.pencils.length ; i++){
			Pencil pen = new Pencil("" + SharedResources.colors.get(i), ""  + SharedResources.pencils[i]);
			if(pencilList.contains(pen) == false)
				pencilList.add(pen);
		}

		for(int i = 0; i < SharedResources.extraColors.size() ; i++){
			Item item = SharedResources.extraColors.get(i);
			File dir = new File(Constants.EXTERNAL_STORAGE_DOODLE_STORE_DIR);
			dir.mkdirs();

			File file = new File(dir, item.getInfo() + "-pencil.png");

			Pencil pen = new Pencil(item.getInfo(), file.getPath());
			if(pencilList.contains(pen) == false)
				pencilList.add(pen);
		}

		Object[] pencilArray = pencilList.toArray();
		Arrays.sort(pencilArray);

		return pencilArray;
	}

	/**
	 * Same merge as the pencils, using the crayons array and the "-crayon.png" suffix.
	 */
	public Object[] getCrayonssArray(){

		ArrayList <Crayon> crayonList = new ArrayList <Crayon>();

		for (int i = 0 ; i< SharedResources.crayons.length ; i++){
			Crayon cr = new Crayon("" + SharedResources.colors.get(i), ""  + SharedResources.crayons[i]);
			if(crayonList.contains(cr) == false)
				crayonList.add(cr);
		}

		for(int i = 0; i < SharedResources.extraColors.size() ; i++){
			Item item = SharedResources.extraColors.get(i);
			File dir = new File(Constants.EXTERNAL_STORAGE_DOODLE_STORE_DIR);
			dir.mkdir();

			File file = new File(dir, item.getInfo() + "-crayon.png");

			Crayon cr = new Crayon(item.getInfo(), file.getPath());
			if(crayonList.contains(cr) == false)
				crayonList.add(cr);
		}

		Object[] crayArray = crayonList.toArray();
		Arrays.sort(crayArray);

		return crayArray;
	}
	
	/**
	 * Pairs the colours with the crayons array, not a separate neon array, and adds no store
	 * items; Collections.sort needs MarkerNeon to be Comparable.
	 */
	public List<MarkerNeon> getNeonPencilList(){
		
		ArrayList <MarkerNeon> neonList = new ArrayList <MarkerNeon>();

		for (int i = 0 ; i< SharedResources.crayons.length ; i++){
			MarkerNeon neonMarker = new MarkerNeon("" + SharedResources.colors.get(i), ""  + SharedResources.crayons[i]);
			if(neonList.contains(neonMarker) == false)
				neonList.add(neonMarker);
		}
		
		Collections.sort(neonList);

		return neonList;
	}
	
	/**
	 * Built-in markers pair markerCategoryList[i] with marker_drawableIDs[i]. Store markers use
	 * the item info as the category and the item icon as the file name. The list is not sorted, so
	 * built-in markers come before store markers.
	 */
	public List<Marker> getMarkerTypeList(){
		
		ArrayList <Marker> markerList = new ArrayList <Marker>();

		for (int i = 0 ; i< SharedResources.marker_drawableIDs.length ; i++){
			Marker.Category category = SharedResources.markerCategoryList[i];
			
			Marker marker = new Marker(category.getCategoryStr(), "" + SharedResources.marker_drawableIDs[i]);
			if(markerList.contains(marker) == false)
				markerList.add(marker);
		}
		
		for(int i = 0; i < SharedResources.extraMarkers.size() ; i++){
			Item item = SharedResources.extraMarkers.get(i);
			File dir = new File(Constants.EXTERNAL_STORAGE_DOODLE_STORE_DIR);
			dir.mkdir();			
			
			File file = new File(dir, item.getIcon());
			
			Marker marker = new Marker(item.getInfo(), file.getPath());
			if(markerList.contains(marker) == false)
				markerList.add(marker);
		}
		
		return markerList;
	}

	/**
	 * Same merge as the pencils, using the brushes array and the "-brush.png" suffix.
	 */
	public Object[] getBrushesArray(){

		ArrayList <Brush> brushList = new ArrayList <Brush>();

		for (int i = 0 ; i < SharedResources.brushes.length ; i++){
			Brush brush = new Brush("" + SharedResources.colors.get(i), "" + SharedResources.brushes[i]);
			if(brushList.contains(brush) == false)
				brushList.add(brush);
		}

		for(int i = 0; i < SharedResources.extraColors.size() ; i++){

			Item item = SharedResources.extraColors.get(i);
			File dir = new File(Constants.EXTERNAL_STORAGE_DOODLE_STORE_DIR);
			dir.mkdir();

			File file = new File(dir, item.getInfo() + "-brush.png");

			Brush brush = new Brush(item.getInfo(), file.getPath());
			if(brushList.contains(brush) == false)
				brushList.add(brush);

		}

		Object[] brushArray = brushList.toArray();
		Arrays.sort(brushArray);

		return brushArray;
	}

	public Object[] getStampsArray(Context context){

		ArrayList <Stamp> stampsList = new ArrayList <Stamp>();

		for (int i = 0 ; i< SharedResources.stamps.length ; i++){

			// A built-in stamp uses the same resource value for both its icon and its image.
			Stamp stamp = new Stamp("" + SharedResources.stamps[i], "" + SharedResources.stamps[i]);
			if(stampsList.contains(stamp) == false)
				stampsList.add(stamp);
		}

		StoreHelper storeHelper = new StoreHelper(context);
		// Store stamps come from items of type "stamp" and are appended after the built-ins, with
		// no sorting.
		ArrayList<Item>extraStamps = storeHelper.getItemsByType("stamp");

		for (int i = 0 ; i < extraStamps.size() ; i++){
			Item item = extraStamps.get(i);
			File dir = new File(Constants.EXTERNAL_STORAGE_DOODLE_STORE_DIR);
			dir.mkdir();

			File image = new File(dir, item.getImage());
			File icon = new File(dir, item.getIcon());

			Stamp stamp = new Stamp(icon.getPath(), image.getPath());
			if(stampsList.contains(stamp) == false)
				stampsList.add(stamp);

		}

		return stampsList.toArray();
	}
	
	public Object[] getBackgroundsArray(Context context) {
		
		ArrayList<Background> bgList = new ArrayList<Background>();

		StoreHelper storeHelper = new StoreHelper(context);
		ArrayList<Item>extraBackgrounds = storeHelper.getItemsByType("bg");

		// Iterates backwards, so the last background returned by getItemsByType appears first, and
		// all store backgrounds come before the built-in canvases.
		for (int i = extraBackgrounds.size()-1 ; i >= 0 ; i--){
			Item item = extraBackgrounds.get(i);
			
			File dir = new File(Constants.EXTERNAL_STORAGE_DOODLE_STORE_DIR);
			dir.mkdir();
			
			File image = new File(dir, item.getImage());
			File icon = new File(dir, item.getIcon());
			
			Background bg = new Background(icon.getPath(), image.getPath());
			if(bgList.contains(bg) == false)
				bgList.add(bg);
		}
		
		for (int i = 0; i< SharedResources.canvas_values.length; i++){
			// canvas_icons[i] is paired with canvas_values[i], so canvas_icons must be at least as
			// long as canvas_values.
			Background bg = new Background("" + SharedResources.canvas_icons[i], "" + SharedResources.canvas_values[i]);
			if(bgList.contains(bg) == false)
				bgList.add(bg);
		}
		
		return bgList.toArray();
	}
	
	public static Drawable getDrawable(Context context, String path){
		return new BitmapDrawable(getBitmap(context, path));
	}
		
	/**
	 * A path containing "/" is decoded as a file; anything else must be a decimal resource id
	 * string, like the ""+int values built above, or parseInt throws NumberFormatException.
	 */
	public static Bitmap getBitmap(Context context, String path){
		
		Bitmap bmp = null;
		
		if (bmp == null){
		    if (path.contains("/")){

		    	DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();		    	
		    	BitmapFactory.Options opts = new BitmapFactory.Options();
		    	// The file is treated as 160 dpi and scaled to the screen density, so a 100-pixel
		    	// image decodes to 200 pixels on a 320 dpi screen. decodeFile returns null when
		    	// the file is missing or cannot be decoded.
		    	opts.inDensity = DisplayMetrics.DENSITY_DEFAULT;
		    	opts.inTargetDensity = displayMetrics.densityDpi;		    	
		    	bmp = BitmapFactory.decodeFile(path, opts);

		    } else {		    	
		    	bmp = BitmapFactory.decodeResource(context.getResources(), Integer.parseInt(path));
		    }
		}

		Logger.d(SharedFunctions.class, "getBitmap(): path = " + path + ", bmp = " + bmp);
		return bmp;
	}
	
	/**
	 * Inflates a new StampView, stores it in SharedResources.customStamp, sizes it to the bitmap,
	 * centres it on the screen and attaches it to SharedLayouts.parent. A null bitmap is only
	 * logged.
	 */
	public static void showStamp(Context context, Bitmap bmp){

		if (bmp == null){
			Logger.w(SharedFunctions.class, "putPicture(): bmp is null");
		}else{
			LayoutInflater inflater = LayoutInflater.from(context);
			SharedResources.customStamp = (StampView) inflater.inflate(Utils.getLayoutResId("custom_stamp"), null);
	
			float scale = SharedResources.scale;
			SharedResources.customStamp.setScale(scale, scale);
	
			LinearLayout stamp_border = (LinearLayout) SharedResources.customStamp.findViewById(Utils.getIdResId("stamp_content"));
			// The first child of "stamp_content" shows the bitmap as its background.
			LinearLayout stamp_icon = (LinearLayout) stamp_border.getChildAt(0);
	
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) stamp_border.getLayoutParams();
	
			float bmpWidth = bmp.getWidth(), bmpHeight = bmp.getHeight();
			float wScale = 1.0f, hScale = 1.0f, cScale;
			// Bitmaps only shrink to fit the screen and never grow. For example, 2000x1000 on a
			// 1000x800 screen gives wScale 0.5 and hScale 0.8, then cScale 0.5, so the stamp is
			// 1000x500.
			if	( bmpWidth > SharedResources.screen_width )  wScale = ((float)SharedResources.screen_width)  / bmpWidth;
			if	( bmpHeight > SharedResources.screen_height )  hScale = ((float)SharedResources.screen_height)  / bmpHeight;
			cScale = Math.min(wScale, hScale);
			bmpWidth *= cScale;
			bmpHeight *= cScale;
	
			// The margins grow by the ratio of the new longest side to the inflated one, times
			// 1.2. With an old side of 100 and a new side of 1000, borderScale is 12, and a margin
			// of 5 becomes 61; the +1 keeps any margin of zero or more at least 1.
			int oldSide = Math.max(params.width, params.height);
			params.width = (int) bmpWidth;
			params.height = (int) bmpHeight;
			int newSide = Math.max(params.width, params.height);
	
			float borderScale = newSide / (float) oldSide;
			borderScale *= 1.2f;
			
			params.bottomMargin = (int)(params.bottomMargin * borderScale + 1);
			params.leftMargin = (int)(params.leftMargin * borderScale + 1);
			params.topMargin = (int)(params.topMargin * borderScale + 1);
			params.rightMargin = (int)(params.rightMargin * borderScale + 1);
	
			// The top-left corner that centres the scaled stamp on the screen.
			float x=(SharedResources.screen_width -bmpWidth)/2;
			float y=(SharedResources.screen_height -bmpHeight)/2;	
			
			stamp_icon.setBackgroundDrawable(new BitmapDrawable(bmp));
			// The tag holds the selected stamp id as a string.
			SharedResources.customStamp.setTag("" + SharedResources.selected_stamp_id);
			SharedResources.customStamp.setOnTouchListener(new OnStampTouchListener());
			SharedLayouts.parent.addView(SharedResources.customStamp);
			StampOperations.getInstance().showControls(context);
	
			SharedResources.customStamp.setLeftTop(x, y);		
	
		}
	}

	public static String getPlayerId(Context context){
		return getPlayerId(context,null);
	}

	/**
	 * Returns overidenPlayerId if it is given and no player id is stored yet;
	 * otherwise returns the stored player id, or creates and stores a new one.
	 * @param context
	 * @param overidenPlayerId
	 * @return
	 */
	public static String getPlayerId(Context context, String overidenPlayerId){
		String playerId = null;
		// The override is used only while no id is stored, and in that case it is returned without
		// being written to the file.
		if (overidenPlayerId != null && getCurrentPlayerId() == null){
			playerId = overidenPlayerId; 
		}else{
			// Passing null means a random id is generated only when no file exists; otherwise the
			// stored id is returned.
			playerId = generatePlayerIdIfNeeded(context, null);
		}
					
		return playerId;
	}
	
	/**
	 * Reads the first line of the id file as JSON and returns its "uid" value. A missing file or
	 * malformed JSON prints a stack trace and returns null.
	 */
	public static String getCurrentPlayerId(){
		
		String msg = null;
		try {
			Scanner scan = new Scanner(getPlayerIdFile(DoodleApplication.single()));
			msg = scan.nextLine();
			scan.close();
			JSONObject object = new JSONObject (msg);
			
			return object.getString("uid");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
        } catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String generatePlayerIdIfNeeded(Context context, String playerId){
		String msg = null;
		
		File file = getPlayerIdFile(context);
		
		// A non-blank id deletes the old file so that the given id is written in its place.
		if (playerId != null && playerId.trim().length() > 0){		
			playerId = new String(playerId);
			file.delete();
		}else{		
			Random random = new Random();
			// nextInt(9989999) gives 0 to 9989998, so ran lies between 10000 and 9999998. Its MD5
			// digest of the current time plus ran is hex-encoded to 32 characters.
			int ran = random.nextInt(9989999) + 10000;
			String s = System.currentTimeMillis() + "" + ran + "{}";
			
			playerId = new String(Hex.encodeHex(DigestUtils.md5(s))); 
		}
		
		// The file is written only when it is absent, as one line of the form {"uid":"<id>"}. When
		// it exists, for example because the delete failed, the generated id is discarded and the
		// stored one is returned.
		if (file.exists() == false){
			try {
				FileOutputStream fos = new FileOutputStream(file);
				PrintWriter writer = new PrintWriter(fos);
				msg = "{\"uid\":\"" + playerId + "\"}";
				writer.println(msg);
				writer.flush();
				writer.close();
	        	fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
	        } catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			
			playerId = getCurrentPlayerId();
		}
		return playerId;
	}
		
	/**
	 * Resolves to <data dir>/data/<package>/databases/userinfo.txt and creates the directory chain
	 * if needed.
	 */
	private static File getPlayerIdFile(Context context){
		File data = Environment.getDataDirectory();
        File dir = new File(data.getAbsolutePath() + "/data/" + context.getPackageName() + "/databases");
        dir.mkdirs();

        File file = new File(dir, "userinfo.txt");
        Logger.d(SharedFunctions.class, "player file = " + file.getAbsolutePath());
        return file;
	}

}
