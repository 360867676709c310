/*
 * Static helpers for a drawing app: they save, load and fingerprint bitmaps, delete cached files
 * by the numeric timestamp in their names, and write or read a Paint to a Parcel in one fixed
 * field order. They also open an app store page on the first store that can handle it, look up
 * resources by name, copy files and folders, and measure nested time intervals. saveBitmapToFile
 * names files with the current milliseconds, which is the number deleteFileOrFolder later parses
 * to decide what to delete. The timing helpers share one static stack, so each start must be
 * paired with one finish.
 */
package com.obtevia.util;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obtevia.DoodleApplication;
import com.obtevia.core.Constants;
import com.obtevia.ui.FolderActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.util.Stack;

public class Utils {
	public static final String defaultPackageName = "com.obtevia.doodleclub";
	
	public static final String MARKET_PREFIX_GP = "market://details?id=";
	public static final String MARKET_PREFIX_AMAZON = "amzn://apps/android?p=";
	public static final String MARKET_PREFIX_SAMSUNG = "samsungapps://ProductDetail/";
	
	private static final String ACTION_NOOK_SHOP_VIEW = "com.bn.sdk.shop.details";
	private static final String EXTRA_KEY_NOOK_PRODUCT_DETAILS_EAN = "product_details_ean";
	private static final String EXTRA_VALUE_NOOK_PRODUCT_DETAILS_EAN = "2940043352927";
	
	/**
	 * Sentinel timeStamp meaning "delete regardless of the name's timestamp".
	 */
	private static final long DELET_FILES_IGNORE_TIMESTAMP = -1l; 
	
	/**
	 * Start times in nanoseconds, shared by all callers; nesting works because each finish pops
	 * the most recent start.
	 */
	private static Stack<Long> mTimstampStack = new Stack<Long>(); 
	
	
	

	/**
	 * Saves into the cache folder under a name built from the current time; returns the absolute
	 * path, or null on failure.
	 */
	public static String saveBitmapToFile(Bitmap bmp) {
		String dirToSave = getDefaultCacheFolder();
		String fileName = getBitmapFileName(bmp);
		File folder = new File(dirToSave);
		return saveBitmapToFile(bmp, folder, fileName);
	}
	
	public static String saveBitmapToFile(Bitmap bmp, File dirToSave) {
		String fileName = getBitmapFileName(bmp);
		return saveBitmapToFile(bmp, dirToSave, fileName);
	}
	
	/**
	 * Creates the folder and file if needed and writes PNG data. Any exception is logged and
	 * swallowed, so null is the only failure signal. Two saves in the same millisecond get the
	 * same name and the second overwrites the first.
	 */
	public static String saveBitmapToFile(Bitmap bmp, File dirToSave, String fileName) {
        OutputStream fOut = null;
        String defaultFilePath = null;
        File file = null;
        try {
        	dirToSave.mkdirs();
			file = new File(dirToSave, fileName); //$NON-NLS-1$
			file.createNewFile();
			fOut = new FileOutputStream(file);
	        bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.close();
            Logger.d(Utils.class, "saveBitmapToFile: path = " + file.getAbsolutePath());
            defaultFilePath = file.getAbsolutePath();
	        
        } catch (Exception e) {
            Logger.e(Utils.class, e);
        }
        return defaultFilePath;
	}
	
	public static Bitmap loadBitmapFromFile(String fileName) {
		// decodeFile returns null when the file is missing or cannot be decoded; callers must
		// check.
		Bitmap bmp = BitmapFactory.decodeFile(fileName);
		Logger.d(Utils.class, "loadBitmapFromFile: fileName = " + fileName + ", bmp = " + bmp);
		return bmp;
	}
	
	public static String getDefaultBmpFilePathFull(Bitmap bmp) {
		// The name is built from the clock at call time, so it matches only a file saved in that
		// same millisecond.
		return getDefaultCacheFolder()+"/"+getBitmapFileName(bmp);
	}
	
	public static String getDefaultCacheFolder() {
		return Constants.INTERNAL_STORAGE_FOLDER_NAME;
	}
	
	private static String getBitmapFileName(Bitmap bmp) {
		// The bitmap is not used; the name is just the current milliseconds, e.g. "12345.bmp",
		// whose numeric part deleteFileOrFolder parses.
		return System.currentTimeMillis()+".bmp"; //$NON-NLS-1$
	}
	
	/**
	 * Cheap fingerprint that samples every third pixel in row-major order and sums 31 plus each
	 * ARGB value, starting from 31. Overflow simply wraps.
	 */
	public static long getBitmapHash(Bitmap bmp) {
		long hash = 31;
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int wh = (width *height);
		int i=0, x=0, y=0;
		int step = 3;
				
		// The loop runs ceil(width*height/3) times. When x passes the row end, the overshoot
		// carries to the next row: with width 10, x goes 0,3,6,9, then 12-10=2 on row 1.
		for(;i<wh; i+=step) {
			hash+= 31+bmp.getPixel(x, y);
			x+=step;
			if (x>=width) {
				x-=width;
				y+=1;
			}
		}
		return hash;
	}

	
	public static void deleteFileOrFolder(String fileOrDirectory, boolean isRecursive) {
		deleteFileOrFolder(new File(fileOrDirectory), DELET_FILES_IGNORE_TIMESTAMP, isRecursive);
	}
	

	public static void deleteFileOrFolder(String fileOrDirectory, long timeStamp, boolean isRecursive) {
		deleteFileOrFolder(new File(fileOrDirectory), timeStamp, isRecursive);
	}
	
	public static void deleteFileOrFolder(File fileOrDirectory, boolean isRecursive) {
		deleteFileOrFolder(fileOrDirectory, DELET_FILES_IGNORE_TIMESTAMP, isRecursive);
	    
	}
	
	/**
	 * 
	 * @param fileOrDirectory
	 * @param timeStamp <= timeStamp
	 */
	public static void deleteFileOrFolder(File fileOrDirectory, long timeStamp, boolean isRecursive) {
	    if (fileOrDirectory.isDirectory()) {
	        for (File child : fileOrDirectory.listFiles()) {
	        	if (child.isFile() || isRecursive) {
	        		deleteFileOrFolder(child, timeStamp, isRecursive);
	        	}
	        }
	    }
	    
	    // The cache root itself is never deleted, only its contents.
	    if (!Constants.INTERNAL_STORAGE_FOLDER_NAME.equals(fileOrDirectory.getAbsolutePath())) {
	    	long stamp = -1l;
	    	// Only the part before the first dot is parsed, e.g. "12345.bmp" gives 12345. A name
	    	// like "notes.txt" fails to parse and keeps stamp -1, and -1 <= any non-negative
	    	// timeStamp, so such files are deleted as well.
	    	String fileName = fileOrDirectory.getName().split("\\.")[0]; //$NON-NLS-1$
	    	try {
	    		stamp = Long.parseLong(fileName);
	    	} catch (Exception e) {
	    		Logger.d(Utils.class, "file is not from cache: " + fileName); //$NON-NLS-1$
	    	}
	    	boolean deletionResult = false;
	    	// Example: with timeStamp 20000, "12345.bmp" is deleted and "30000.bmp" is kept.
	    	if ((timeStamp == DELET_FILES_IGNORE_TIMESTAMP) || (stamp <= timeStamp)) {
	    		deletionResult = fileOrDirectory.delete();
	    	}
	    	Logger.d(Utils.class,"deleting: " + fileOrDirectory + ", isDeleted = " + deletionResult); //$NON-NLS-1$ //$NON-NLS-2$
	    	
	    }

	}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them; any change to one side must
	 * be mirrored in the other. Any exception yields null instead of a partial Paint.
	 */
	public static Paint readPaintFromParcel(Parcel parcel) {
		Paint paint = new Paint();
	    try {
		    paint.setColor(parcel.readInt());
		    paint.setStrokeWidth(parcel.readFloat());
		    paint.setFlags(parcel.readInt());
		    paint.setStyle((Paint.Style) parcel.readSerializable());
		    paint.setStrokeJoin((Paint.Join) parcel.readSerializable());
		    paint.setStrokeCap((Paint.Cap) parcel.readSerializable());
	    	
		    float shadowRadius = parcel.readFloat();
	    	float shadowDx = parcel.readFloat();
	    	float shadowDy = parcel.readFloat();
	    	int shadowColor = parcel.readInt();
	    	
	    	
	    	paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
	    	readColorFilter(parcel, paint);
		} catch (Exception e) {
			paint = null;
		}
        return paint;
    }
	private static void readColorFilter(Parcel parcel, Paint paint) {
		// readBooleanArray needs an array of the written length, which is 1.
		boolean[] isFilterPresent = new boolean[1];
		parcel.readBooleanArray(isFilterPresent);
		if (isFilterPresent[0]) {
			int filterColor = parcel.readInt();
			// Rebuilds the filter as SRC_ATOP with the stored int; only that color survives a
			// round trip, not the original filter type.
			PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
			paint.setColorFilter(colorFilter);
		}
	}
    
    /**
     * Order: color, stroke width, flags, style, join, cap, shadow radius, dx, dy, shadow color,
     * then the filter flag and optional color. The flags argument is not used.
     */
    public static void writeToParcel(Paint paint, Parcel parcel, int flags) {
    	parcel.writeInt(paint.getColor());
    	parcel.writeFloat(paint.getStrokeWidth());
    	parcel.writeInt(paint.getFlags());
    	parcel.writeSerializable(paint.getStyle());
    	parcel.writeSerializable(paint.getStrokeJoin());
    	parcel.writeSerializable(paint.getStrokeCap());
    	
    	// Shadow values have no public getter here, so they are read by reflection. If reading
    	// fails, 0 is written, which gives no shadow when read back.
    	parcel.writeFloat(readPrivateFieldFloat(paint, "shadowRadius")); //$NON-NLS-1$
    	parcel.writeFloat(readPrivateFieldFloat(paint, "shadowDx")); //$NON-NLS-1$
    	parcel.writeFloat(readPrivateFieldFloat(paint, "shadowDy")); //$NON-NLS-1$
    	parcel.writeInt(readPrivateFieldInt(paint, "shadowColor")); //$NON-NLS-1$
    	writeColorFilter(parcel, paint);
    }
    
    private static void writeColorFilter(Parcel parcel, Paint paint) {
    	ColorFilter colorFilter = paint.getColorFilter();
    	// Presence flag written as a one-element array so the reader knows whether a color int
    	// follows.
    	parcel.writeBooleanArray(new boolean[]{colorFilter != null});
    	if (colorFilter != null) {
    		//currently get only color;
    		parcel.writeInt(paint.getColor());
    	}
    }
    /**
     * Looks the field up on the runtime class only, so a Paint subclass, or a platform without
     * that field, gives 0. Failures are logged at debug level.
     */
    public static float readPrivateFieldFloat(Paint paint, String fieladName) {
    	float f = 0;
    	try {
			Field declaredField = paint.getClass().getDeclaredField(fieladName);
			declaredField.setAccessible(true);
			f = declaredField.getFloat(paint);
		} catch (Exception e) {
			Logger.d(Utils.class, e);
		}
    	return f;
    }
    
    /**
     * Same as readPrivateFieldFloat, but failures are silently swallowed and give 0.
     */
    public static int readPrivateFieldInt(Paint paint, String fieladName) {
    	int i = 0;
    	try {
			Field declaredField = paint.getClass().getDeclaredField(fieladName);
			declaredField.setAccessible(true);
			i = declaredField.getInt(paint);
		} catch (Exception e) {
		}
    	return i;
    }
    

	/**
	 * Non-recursive pass over the cache folder: only top-level files stamped at or before now, or
	 * with unparseable names, are removed.
	 */
	public static void deleteCachedFilesUntilNow() {
		long stamp = System.currentTimeMillis();
		Logger.d(Utils.class, "deleteCachedFilesUntilNow(): now timeStamp = " + stamp); //$NON-NLS-1$
		deleteFileOrFolder(Constants.INTERNAL_STORAGE_FOLDER_NAME, stamp, false);
	}

	/**
	 * The safe path runs finalizers and then exits the VM with status 0. The other path kills the
	 * process at once with no cleanup.
	 */
	public static void killApp(boolean killSafely) {
		if (killSafely) {
			System.runFinalizersOnExit(true);
			System.exit(0);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		

	}
	
	/**
	 * @param context Application context
	 */
	public static void launchAvailableMarket(Context context, String marketLaunchParam) {
        // Fallback order: the store preferred for the device maker, then the other of Google Play
        // and Amazon, then the Nook shop action. If none resolves, a toast is shown and nothing
        // starts.
        PackageManager packageManager = context.getPackageManager();
        Intent marketIntent = getGpOrAmazonMarketIntent(context, marketLaunchParam);
        if (marketIntent.resolveActivity(packageManager) == null) {
        	marketIntent = getAmazonOrGpMarketIntent(context, marketLaunchParam);
        	if (marketIntent.resolveActivity(packageManager) == null) {
            	marketIntent = getNookMarketIntent(context, marketLaunchParam);
            	if (marketIntent.resolveActivity(packageManager) == null) {
            		noMarketFoundErrorToast(context);
            		return;
            	}
        	}
        }
        // resolveActivity can still pass while the start fails, so ActivityNotFoundException also
        // ends in the toast.
        try {
			context.startActivity(marketIntent);
		} catch (ActivityNotFoundException e) {
			noMarketFoundErrorToast(context);
		}
	}
	
	private static void noMarketFoundErrorToast(Context context) {
		Toast.makeText(context, context.getString(getStringResId("no_installed_market_found")), Toast.LENGTH_SHORT).show();
	}
	
	private static Intent getNookMarketIntent(Context context, String marketLaunchParam) {
		Intent nookMarketIntent = new Intent(ACTION_NOOK_SHOP_VIEW);
		nookMarketIntent.putExtra(EXTRA_KEY_NOOK_PRODUCT_DETAILS_EAN, EXTRA_VALUE_NOOK_PRODUCT_DETAILS_EAN);
		return nookMarketIntent;
	}

    private static Intent getGpOrAmazonMarketIntent(Context context, String marketLaunchParam) {
		// A manufacturer containing "amazon", in any case, gets the Amazon scheme first; any other
		// gets Google Play first.
		return Build.MANUFACTURER.toLowerCase().contains("amazon") //$NON-NLS-1$
				? getMarketIntent(context, MARKET_PREFIX_AMAZON, marketLaunchParam)
						: getMarketIntent(context, MARKET_PREFIX_GP, marketLaunchParam);
	}
    private static Intent getAmazonOrGpMarketIntent(Context context, String marketLaunchParam) {
		return Build.MANUFACTURER.toLowerCase().contains("amazon") //$NON-NLS-1$
				? getMarketIntent(context, MARKET_PREFIX_GP, marketLaunchParam)
						: getMarketIntent(context, MARKET_PREFIX_AMAZON, marketLaunchParam);
	}
    
	private static Intent getSamsungMarketIntent(Context context, String marketLaunchParam) {
		return getMarketIntent(context, MARKET_PREFIX_SAMSUNG, marketLaunchParam);
	}
	
		
	
	
	private static Intent getMarketIntent(Context context, String marketLaunchPrefix, String marketLaunchParam) {
		// Plain concatenation: the param is appended as-is, so it must already be URI-safe.
		Uri uri = Uri.parse(marketLaunchPrefix+marketLaunchParam); //$NON-NLS-1$
		return  new Intent(Intent.ACTION_VIEW, uri);
	}
	
	
    
	public static boolean isAmazonDevice() {
    	// Exact, case-insensitive match, unlike the substring check the market helpers use.
    	return Build.MANUFACTURER.toLowerCase().equals("amazon"); //$NON-NLS-1$
    }
    
    /**
     * Null-tolerant close; an IOException is logged, not rethrown.
     */
    public static void closeBuffer(BufferedReader bufferedReader) {
		if (bufferedReader != null) {
			try {
				bufferedReader.close();
			} catch (IOException e) {
				Logger.e(FolderActivity.class, e);
			}
		}
	}
	
    /**
     * Not dismissible by back or outside touch, so the caller must dismiss it itself.
     */
    public static ProgressDialog getDoodleClubGenericProgerssDialog(Context mContext) {
    	ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setIcon(Utils.getDrawableResId("icon_2"));
		progressDialog.setTitle(Utils.getStringResId("doodle_club"));
		progressDialog.setMessage(mContext.getString(Utils.getStringResId("dialog_message_processing")));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		return progressDialog;
    }

	/**
	 * Expects "r,g,b" or "r,g,b,a", with alpha last and defaulting to 255. "255,0,0" gives opaque
	 * red 0xFFFF0000; "0,0,255,128" gives half-transparent blue. Fewer than three parts or
	 * non-numbers throw.
	 */
	public static int getColorFromStr(String argbStr) {
		String[] argbStrSplitted = argbStr.split(","); //$NON-NLS-1$
		int alpha = Integer.parseInt(argbStrSplitted.length >= 4 ?  argbStrSplitted[3] : "255");  //$NON-NLS-1$
		int red = Integer.parseInt(argbStrSplitted[0]);
		int green = Integer.parseInt(argbStrSplitted[1]);
		int blue = Integer.parseInt(argbStrSplitted[2]);
		return Color.argb(alpha, red, green, blue);
	}
	
	/**
	 * Drops alpha and makes the color opaque, e.g. 0x80112233 becomes 0xFF112233.
	 */
	public static int getFullAlphaColor(int argb) {
		int r = Color.red(argb);
		int g = Color.green(argb);
		int b = Color.blue(argb);
		return Color.rgb(r, g, b);
	}
	
	public static int getStringResId(String resourceName) {
		return getResourceId(resourceName, "string"); //$NON-NLS-1$
	}
	
	public static int getLayoutResId(String resourceName) {
		return getResourceId(resourceName, "layout"); //$NON-NLS-1$
	}
	
	public static int getAnimResId(String resourceName) {
		return getResourceId(resourceName, "anim"); //$NON-NLS-1$
	}
	
	public static int getDrawableResId(String resourceName) {
		return getResourceId(resourceName, "drawable"); //$NON-NLS-1$
	}
	
	public static int getIdResId(String resourceName) {
		return getResourceId(resourceName, "id"); //$NON-NLS-1$
	}
	
	/**
	 * Resolves by name against the application singleton's package; getIdentifier returns 0 when
	 * the name is not found.
	 */
	public static int getResourceId(String resourceName, String resourceType) {
		Context context = DoodleApplication.single();
		return context.getResources().getIdentifier(resourceName, resourceType, context.getPackageName());
	}
	
	/**
	 * Calls the no-argument constructor, private ones included; returns null if the class or
	 * constructor is missing or construction throws.
	 */
	public static Object constructDefault(String className) {
		Object o = null;
		try {
			Class<?> clazz = Class.forName(className);
			Constructor<?> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			o = constructor.newInstance();
		} catch (Exception e) {
			Logger.e(Utils.class, e);
		}
		return o;
	}
	
	public static boolean isEmpty(String str) {
		// Whitespace-only strings count as empty.
		return (str == null) || (str.trim().length() == 0);
	}
	
	public static void startTimeMeasuring() {
		mTimstampStack.push(System.nanoTime());
	}
	
	/**
	 * Returns nanoseconds since the matching start, or -1 if no start is pending.
	 */
	public static long finishTimeMeasuring() {
		long currentTs = System.nanoTime();
		long interval = -1;
		if (!mTimstampStack.isEmpty()) {
			interval = (currentTs - mTimstampStack.pop());
		}
		return interval;
	}
	
	public static void logTimeMeasuring(String tag) {
		// Converts nanoseconds to seconds; an unmatched call logs -1e-9 sec.
		float interval = finishTimeMeasuring()/1000000000f;
		Logger.d(Utils.class,  (tag + ", time = " + String.format("%.9f", interval) + " sec."));
	}

	/**
	 * Returns false without writing when either file is null or the source is missing.
	 * FileOutputStream truncates an existing destination, and transferFrom copies source.size()
	 * bytes from offset 0.
	 */
	public static boolean copyFile(File sourceFile, File destFile) throws IOException {
		boolean res = false;
		FileInputStream fromStream = null;
		FileOutputStream toStream = null;
		FileChannel source = null;
		FileChannel destination = null;
		if(sourceFile == null || destFile == null || !sourceFile.exists()) {
			return false;
		}
		if (!destFile.exists()) {
			destFile.createNewFile();
		}
		fromStream = new FileInputStream(sourceFile);
		toStream = new FileOutputStream(destFile);
	    source = fromStream.getChannel();
	    destination = toStream.getChannel();

           if (destination != null && source != null) {
	        destination.transferFrom(source, 0, source.size());
	        res = true;
	     }
	    if (source != null) {
	        source.close();
	    }
	    if (destination != null) {
	        destination.close();
	    }
	    fromStream.close();
	    toStream.close();
	    Logger.d(Utils.class, "copyFile: success");
	    return res;
	   
	}
	public static void copyDirectory(File sourceLocation , File targetLocation)
	throws IOException {
	    // Walks top-down, so each target folder exists before its children are copied; mkdir
	    // creates one level only, so the top target's parent must exist.
	    if (sourceLocation.isDirectory()) {
	        if (!targetLocation.exists()) {
	            targetLocation.mkdir();
	        }
	       
	        String[] children = sourceLocation.list();
	        for (int i=0; i<children.length; i++) {
	            copyDirectory(new File(sourceLocation, children[i]),
	                    new File(targetLocation, children[i]));
	        }
	    } else {
	        
	        InputStream in = new FileInputStream(sourceLocation);
	        OutputStream out = new FileOutputStream(targetLocation);

	        // Copy the bits from input stream to output stream
	        byte[] buf = new byte[4096];
	        int len;
	        try {
	            // Copies 4096-byte chunks until read returns -1; the finally block closes both
	            // streams even if a write fails.
	            while ((len = in.read(buf)) > 0) {
	                out.write(buf, 0, len);
	            }
	        } finally {
	            in.close();
	            out.close();
	        }
	    }
	}
	
	public static MotionEvent obtainCancelEvent() {
		long time = SystemClock.uptimeMillis();
		// A cancel event at (0,0) with no meta state. MotionEvent.obtain takes from a pool, so the
		// caller should recycle it.
		return MotionEvent.obtain(time, time, MotionEvent.ACTION_CANCEL, 0 , 0, 0);
		
	}
	
	public static BitmapFactory.Options getDefaultBmpOptions() {
		return new BitmapFactory.Options();
	}
	
	/**
	 * HONEYCOMB is API level 11.
	 */
	public static boolean isApi11Plus() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
	
	/**
	 * Positions a view through its left and top margins, truncating the floats. Without
	 * MarginLayoutParams it does nothing.
	 */
	public static void setXY(View v, float x, float y) {
		ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
		if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
			params.leftMargin = (int) x;
			params.topMargin = (int) y;
			v.setLayoutParams(params);
		}
	}
	
	/**
	 * External Storage state returned from method {@code Environment.getExternalStorageState()}
	 * can be any kind of MEDIA_BAD_REMOVAL / MEDIA_CHECKING / MEDIA_MOUNTED_READ_ONLY; 
	 * Writing to the ext. storage is possible only in MEDIA_MOUNTED state
	 * 
	 * @param context any context
	 * @return availability flag and a message describing the state
	 */
	public static ExternalStorageStatus getExternalStoragetatus(Context context) {
		boolean isAvailable = false;
		String msg = ""; //$NON-NLS-1$
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts as writable; read-only, shared and every other state give
		// false with a matching message.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			isAvailable = true;
			msg = context.getString(getStringResId("msg_sd_ok")); //$NON-NLS-1$
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			isAvailable = false;
			msg = context.getString(getStringResId("msg_sd_read_only")); //$NON-NLS-1$
		} else if (Environment.MEDIA_SHARED.equals(state)) {
			isAvailable = false;
			msg = context.getString(getStringResId("msg_sd_shared")); //$NON-NLS-1$
		} else {
			isAvailable = false;
			msg = context.getString(getStringResId("msg_sd_common_error")); //$NON-NLS-1$
		}
		return new ExternalStorageStatus(isAvailable, msg);
	}
	
	/**
	 * Depth-first: children are unbound before the group empties itself, so background drawables
	 * stop calling back into views being dropped.
	 */
	public static void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				unbindDrawables(viewGroup.getChildAt(i));
			}
	        try {
	        	viewGroup.removeAllViews();
	        } catch (UnsupportedOperationException e) {
	        	// AdapterView subclasses throw on removeAllViews, so the error is ignored and
	        	// their children stay attached.
	        	; // NOP - not supported on not-sdk adapter views 
	        }
		}
	}
	
	/**
	 * Uses the app's display density and truncates, e.g. 10dp at density 1.5 gives 15px, while
	 * 1.3dp gives 1.95, which becomes 1.
	 */
	public static int toPx(float dp) {
        // Convert the dps to pixels, based on density scale
	   float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				    dp, 
				    DoodleApplication.single().getResources().getDisplayMetrics()
				); 
        return (int) pixels;
	}
}
