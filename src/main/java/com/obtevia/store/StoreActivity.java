/*
 * Shows a web store or profile page in a WebView and intercepts the pseudo URLs those pages
 * navigate to, turning them into purchases, resyncs, market launches, id changes, quest launches
 * or exits. onCreate picks a mode from the launching intent and builds a URL pattern. It then
 * either loads that pattern filled with the player id, or, when flagged by
 * extra_is_called_from_unity, handles the single passed pseudo URL and finishes.
 * shouldOverrideUrlLoadingCustom dispatches on the part before the query string, as split out by
 * UrlDataHolder. Buy and resync paths both go through processBuyItem, which records items with
 * StoreHelper and queues image downloads in a PurchaseDownloadManager. Outcomes reach the caller
 * through setResult with a static bit-flag code that gathers flags until the next onCreate resets
 * it.
 */
package com.obtevia.store;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.amazonaws.util.json.JSONArray;
import com.amazonaws.util.json.JSONObject;
import com.obtevia.core.DialogAsyncTask;
import com.obtevia.db.StoreHelper;
import com.obtevia.shared.SharedFunctions;
import com.obtevia.ui.Home;
import com.obtevia.util.Logger;
import com.obtevia.util.Utils;

import java.util.Iterator;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;

public class StoreActivity extends Activity
{
	public static final int REQUEST_STORE = 1;
	public static final int REQUEST_CODE_FOLDER = 2;
	public static final int REQUEST_LOAD_IMAGE = 4;

	public static final String EXTRA_BACKGROUND_COLOR = "extra_background_color";
	public static final String EXTRA_BORDER_WIDTH = "extra_border_width";
	public static final String EXTRA_IS_CLIP_NEEDED = "extra_is_clip_needed";
	public static final String EXTRA_CREATE_STAMP_ON_SUBMIT = "extra_create_stamp_on_submit";
	public static final String EXTRA_NEON_MARKER_TUTORIAL_IS_ACTIVATED = "extra_neon_marker_tutorial_is_activated";

	/**
	 * Each result flag is a distinct bit, so several can be ORed into one code; a buy followed by
	 * a quest gives 0x04 | 0x08 = 0x0C, which isContainsResult reports as containing both.
	 */
	public static final int RESULT_PENDING_DOWNLOAD = 0x04;
	public static final int RESULT_START_QUEST = 0x08;
	public static final int RESULT_RETURN_TO_UNITY = 0x10;
	public static final int RESULT_RESTART = 0x20;

	public static final String EXTRA_STORE_MODE = "extra_store_mode";

	public static final String EXTRA_STORE_CATEGORY = "extra_store_category";

	private static final String URL_STR_PREFIX = "http://store.example/app/";

	private static final String URL_STR_RESYNC_BASE = "http://store.example/app";

	private static final String URL_STR_RESYNC_FILE_NAME = "json-get-items-url.php";

	/**
	 * Filled in order with the resync base, the file name and the player id.
	 */
	private static final String URL_STR_RESYNC_PATTERN = "%s/%s?p=%s";

	/**
	 * The single %s is the player id, filled in by reloadWebView; a category may be appended after
	 * it.
	 */
	private static final String URL_STR_POSTFIX_STORE = "store-direct.php?p=%s";

	private static final String URL_STR_POSTFIX_PROFILE = "profile.php?p=%s";

	private static final String HTTP_BASE_IMAGE_STORE_URL = "http://cdn.example/images/";

	private WebView mWebView;

	private String mPassedPseudoUrl;

	private boolean mIsCalledFromUnity;

	private Mode mMode;

	/**
	 * Static, so it is shared by every instance and by the static helpers; each setResult here
	 * passes all flags gathered so far, not only the newest one.
	 */
	private static int mCurrentResultCode = 0;

	private String mUrlStr;

	/**
	 * Result data for buy requests; each buy replaces it and hands the old value to the next buy
	 * as prevData.
	 */
	private Intent mGlobalData = new Intent();

	/**
	 * Collects downloads queued during a resync; the resync task's onPostExecute writes them into
	 * the result.
	 */
	private PurchaseDownloadManager mDownloadManager = new PurchaseDownloadManager();
	
	private PreferencesManager pref;
	
	
	public enum Mode
	{
		QUEST, STORE;

		/**
		 * Matches exact constant names as valueOf does; null or an unknown name such as "quest" is
		 * caught, logged as a warning and falls back to STORE.
		 */
		public static Mode valueOfSecure(String modeStr)
		{
			final Mode defaultMode = STORE;
			Mode result;

			try
			{
				result = valueOf(modeStr);
			}
			catch (Exception e)
			{
				result = defaultMode;
				Logger.w(Mode.class, e);
			}

			return result;
		}
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Reset here because the static code keeps flags from earlier instances of this activity.
		mCurrentResultCode = 0;
		// Layout and view ids are looked up by resource name at runtime rather than through
		// generated constants.
		setContentView(getResources().getIdentifier("activity_test", "layout", getPackageName()));

		Intent intent = getIntent();
		mMode = getModeFrom(intent);
		switch (mMode)
		{
			case QUEST:
				mUrlStr = getProfileUrlPattern();
				break;
			case STORE:
				mUrlStr = getStoreUrlPattern();
				String category = intent.getStringExtra(EXTRA_STORE_CATEGORY);
				if (!Utils.isEmpty(category))
				{
					// The category goes after the ?p=%s placeholder, so category stamp gives
					// store-direct.php?p=%s&cat=stamp and the later String.format still has
					// exactly one placeholder.
					mUrlStr += new StringBuilder().append("&cat=").append(category);
				}
				break;

			default:
				break;
		}
		
		pref = new PreferencesManager(StoreActivity.this);

		mIsCalledFromUnity = intent.getBooleanExtra("extra_is_called_from_unity", false);
		mPassedPseudoUrl = intent.getStringExtra("extra_pseudo_url");
		// On this path no page is shown and the WebView is never set up.
		if (mIsCalledFromUnity)
		{
			processUrlAndFinish(mPassedPseudoUrl);
		}
		else
		{
			mWebView = (WebView) findViewById(getResources().getIdentifier("wv", "id", getPackageName()));

			WebSettings settings = mWebView.getSettings();
			settings.setSavePassword(false);
			settings.setSaveFormData(false);
			settings.setJavaScriptEnabled(true);
			settings.setSupportZoom(true);
			settings.setLoadWithOverviewMode(true);
			settings.setUseWideViewPort(true);

			mWebView.setWebViewClient(new WebViewClient()
			{
				// Returning true keeps the WebView from loading a recognised pseudo URL;
				// unrecognised URLs return false and load normally.
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					return shouldOverrideUrlLoadingCustom(url);
				}

				public void onPageFinished(WebView view, String url)
				{
				};
			});

			reloadWebView();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Walks back through WebView history first and leaves the activity only when there is none
		// left.
		if (mWebView.canGoBack())
		{
			mWebView.goBack();
		}
		else
		{
			super.onBackPressed();
		}
	}

	private void processUrlAndFinish(String passedPseudoUrl)
	{
		// A null URL is skipped, but finish still runs, so the activity closes with whatever
		// result has been set, if any.
		if (passedPseudoUrl != null)
		{
			shouldOverrideUrlLoadingCustom(passedPseudoUrl);
		}
		finish();
	}

	private String getProfileUrlPattern()
	{
		return URL_STR_PREFIX + URL_STR_POSTFIX_PROFILE;
	}

	private String getProfileUrl()
	{
		return String.format(getProfileUrlPattern(), SharedFunctions.getPlayerId(this, Home.sPassedPlayerId));
	}

	private String getStoreUrlPattern()
	{
		return URL_STR_PREFIX + URL_STR_POSTFIX_STORE;
	}

	/**
	 * Records one purchased item from a buy URI's query parameters and queues the files it needs.
	 * It is static so that prepareDataForDownload and the resync task can call it with any context
	 * and download manager.
	 */
	protected static void processBuyItem(Uri uri, Context context, PurchaseDownloadManager downloadManager)
	{
		StoreHelper storeHelper = new StoreHelper(context);
		
		Logger.d(StoreActivity.class, "processBuyItem: uri = " + uri);

		// A missing or non-numeric id logs a warning, and the item is then stored with id -1.
		int id = -1;
		try
		{
			id = Integer.parseInt(uri.getQueryParameter("id"));
		}
		catch (NumberFormatException e)
		{
			Logger.w(StoreActivity.class, e);
		}

		String cat = uri.getQueryParameter("cat");
		String info = uri.getQueryParameter("info");
		String image = uri.getQueryParameter("image");
		String icon = uri.getQueryParameter("icon");

		// For info "red,blue" this gives "red-blue", which the color branch uses in its file
		// names.
		info = info.replaceAll(",", "-");

		if (cat.equalsIgnoreCase("color"))
		{
			// Continuing the example, three files are queued under the image base URL:
			// red-blue-pencil.png, red-blue-brush.png and red-blue-crayon.png; the row stores only
			// info.
			final String[] postfixes = { "-pencil.png", "-brush.png", "-crayon.png" };
			for (String postfix : postfixes)
			{
				String picName = new StringBuilder().append(info).append(postfix).toString();
				String url = new StringBuilder().append(HTTP_BASE_IMAGE_STORE_URL).append(picName).toString();
				downloadManager.addPendingData(url, picName);
			}

			storeHelper.addUniqueItem(id, cat, "", info, "");
		}

		if ("marker".equalsIgnoreCase(cat))
		{
			// Markers download only their icon but store image, info and icon.
			final String picName = icon;
			String url = HTTP_BASE_IMAGE_STORE_URL + picName;
			downloadManager.addPendingData(url, picName);
			storeHelper.addUniqueItem(id, cat, image, info, icon);
		}

		// Stamps and backgrounds download both icon and image before storing the row.
		if (cat.equalsIgnoreCase("stamp") || cat.equalsIgnoreCase("bg"))
		{
			String iconProcessedUrl = HTTP_BASE_IMAGE_STORE_URL + icon;
			String imageProcessedUrl = HTTP_BASE_IMAGE_STORE_URL + image;

			downloadManager.addPendingData(iconProcessedUrl, icon);
			downloadManager.addPendingData(imageProcessedUrl, image);
			storeHelper.addUniqueItem(id, cat, image, info, icon);
		}

		// Filters only get a database row and queue no downloads.
		if (cat.equalsIgnoreCase("filters"))
		{
			storeHelper.addUniqueItem(id, cat, "", info, "");
		}

		PreferencesManager preferencesManager = new PreferencesManager(context);
		// These two categories create no item row; they set a purchase flag in preferences
		// instead, and any other category does nothing here.
		if (cat.equalsIgnoreCase("phototool"))
		{
			preferencesManager.setPhotoToolPurchased(true);
		}
		else if (cat.equalsIgnoreCase("opacity"))
		{
			preferencesManager.setOpacityToolPurchased(true);
		}
	}
	
	private Mode getModeFrom(Intent intent)
	{
		String extraStoreMode = intent.getStringExtra(EXTRA_STORE_MODE);
		return Mode.valueOfSecure(extraStoreMode);
	}

	private void reloadWebView()
	{
		// Rerunning this reloads the current store or profile page with the current player id.
		String url = String.format(mUrlStr, SharedFunctions.getPlayerId(this, Home.sPassedPlayerId));
		mWebView.loadUrl(url);
	}

	public static Intent getProfileIntent(Context context)
	{
		Intent intent = new Intent(context, StoreActivity.class);
		intent.putExtra(EXTRA_STORE_MODE, Mode.QUEST.toString());

		return intent;
	}

	public static Intent getStoreIntent(Context context)
	{
		Intent intent = new Intent(context, StoreActivity.class);
		intent.putExtra(EXTRA_STORE_MODE, Mode.STORE.toString());

		return intent;
	}

	/**
	 * Lets a calling activity forward its own onActivityResult arguments. When the restart flag is
	 * present, it adds that flag to the shared code, sets it with data as this activity's result
	 * and finishes. It returns whether it did so.
	 */
	public static boolean onCloseAppRequested(Activity activity, int requestCode, int resultCode, Intent data)
	{
		boolean result;
		if (isContainsResult(resultCode, RESULT_RESTART))
		{
			Logger.d(StoreActivity.class, "onCloseAppRequested(): activity = " + activity + ", requestCode = "
					+ requestCode + ", resultCode = " + resultCode + ", datat = " + data);
			updateCurrentResult(RESULT_RESTART);
			activity.setResult(StoreActivity.mCurrentResultCode, data);
			activity.finish();
			result = true;
		}
		else
		{
			result = false;
		}
		return result;
	}

	public static boolean isContainsResult(int resultCodePacked, int resultCodeToCheck)
	{
		// Zero and negative codes never match, such as Activity.RESULT_OK (-1); packed 0x24
		// against RESULT_RESTART 0x20 gives 0x20, true, while against RESULT_START_QUEST 0x08 it
		// gives 0, false.
		return resultCodePacked > 0 && (resultCodePacked & resultCodeToCheck) != 0;
	}

	private static void updateCurrentResult(int resultCode)
	{
		mCurrentResultCode |= resultCode;
	}

	/**
	 * Branches are tried in order and the first match wins. The buy and setid checks need the
	 * whole lowercased host to be equal, while others only need it to contain the command. The
	 * quest check searches the raw, un-lowercased URL, including its query string.
	 */
	private boolean shouldOverrideUrlLoadingCustom(String url)
	{
		boolean isHandled = true;
		UrlDataHolder urlDataHolder = UrlDataHolder.fromUrlStr(url);
		String urlHost = urlDataHolder.mUrlHost;
		Logger.d(StoreActivity.class, "pseudo url for processing = " + urlDataHolder.mUri);

		if (urlDataHolder.mUrlHost.equals("corona:buy"))
		{
			// Builds on the previous result data and marks a pending download, while the page
			// stays open for more purchases.
			mGlobalData = prepareDataForDownload(url, this, mGlobalData);
			updateCurrentResult(RESULT_PENDING_DOWNLOAD);
			setResult(mCurrentResultCode, mGlobalData);
		}
		else if (urlHost.contains("corona:resync"))
		{
			processResyncRequest();
			// The resync task runs in the background, so this reload does not wait for it to
			// finish.
			if (!mIsCalledFromUnity)
			{
				reloadWebView();
			}
		}
		else if (urlHost.contains("corona:inapp"))
		{
			Logger.d(StoreActivity.class, "inapp");

			// The purchase parameter goes to the market launcher; afterwards the page reloads, or
			// the flagged caller is told to take over.
			String marketLaunchParam = urlDataHolder.mUri.getQueryParameter("purchase");
			Utils.launchAvailableMarket(this, marketLaunchParam);

			if (mIsCalledFromUnity)
			{
				setResultRreturnToUnity();
			}
			else
			{
				reloadWebView();
			}
		}
		else if (urlDataHolder.mUrlHost.equals("corona:setid"))
		{
			processSetIdRequest(urlDataHolder.mUri);
			if (mIsCalledFromUnity)
			{
				setResultRreturnToUnity();
			}
			else
			{
				// After a new id is set, the profile page is loaded even if the activity was in
				// store mode.
				mWebView.loadUrl(getProfileUrl());
			}
		}
		else if (urlHost.contains("corona:close"))
		{
			Logger.d(StoreActivity.class, "close");
			finish();
		}
		else if (urlHost.contains("corona:restart"))
		{
			Logger.d(StoreActivity.class, "restart requested");
			// Passes this activity's own launch intent on as the result data.
			onCloseAppRequested(this, 0, RESULT_RESTART, getIntent());
		}
		else if (url.contains("corona:quest"))
		{
			processQuestRequest(url, urlDataHolder.mUri);
			// The result set by processQuestRequest is delivered when the activity finishes.
			finish();
		}
		
		else
		{
			isHandled = false;
		}
		return isHandled;
	}

	public static Intent prepareDataForDownload(String url, Context context)
	{
		return prepareDataForDownload(url, context, null);
	}

	/**
	 * Builds a fresh result Intent for a buy URL, seeding the download manager from prevData; any
	 * other host gives an empty Intent. The two-argument overload passes null for prevData.
	 */
	public static Intent prepareDataForDownload(String url, Context context, Intent prevData)
	{
		UrlDataHolder urlDataHolder = UrlDataHolder.fromUrlStr(url);
		String urlHost = urlDataHolder.mUrlHost;
		Uri uri = urlDataHolder.mUri;
		Intent intent = new Intent();

		if (urlHost.equals("corona:buy"))
		{
			PurchaseDownloadManager downloadmanager = new PurchaseDownloadManager(prevData);
			processBuyItem(uri, context, downloadmanager);
			downloadmanager.addPendigDataExtrasInto(intent);
		}
		return intent;
	}

	private void processSetIdRequest(Uri uri)
	{
		Logger.d(StoreActivity.class, "setid");
		String newId = uri.getQueryParameter("newid");
		SharedFunctions.generatePlayerIdIfNeeded(this, newId);
	}

	/**
	 * Turns quest query parameters into result extras. Without bgcolor the background is opaque
	 * white, argb 255,255,255,255.
	 */
	private void processQuestRequest(String url, Uri uri)
	{
		Logger.d(StoreActivity.class, "quest. isFinishing = " + isFinishing());
		Intent data = new Intent();
		String bgColorStr = uri.getQueryParameter("bgcolor");
		int color = Color.argb(255, 255, 255, 255);

		if (bgColorStr != null)
		{
			color = Utils.getColorFromStr(bgColorStr);
		}

		String clip = uri.getQueryParameter("trim"); // 0 - no, 1 - yes
		boolean isClip = toBoolean(clip);
		String borderStr = uri.getQueryParameter("border");
		Logger.d(StoreActivity.class, "shouldOverrideUrlLoadingCustom(): isClip = " + isClip + ", borderStr = "
				+ borderStr);
		// A missing or non-numeric border is logged and leaves the border extra out of the data
		// entirely.
		try
		{
			int border = Integer.parseInt(borderStr);
			data.putExtra(EXTRA_BORDER_WIDTH, border);
			Logger.d(StoreActivity.class, "shouldOverrideUrlLoadingCustom(): border str parsed successfullly. border =  " + borderStr);
		}
		catch (NumberFormatException e)
		{
			Logger.w(StoreActivity.class, e);
		}
		boolean isProduceStamp = toBoolean(uri.getQueryParameter("stamp"));
		boolean isTutorialActivated = toBoolean(uri.getQueryParameter("tut"));

		data.putExtra(EXTRA_BACKGROUND_COLOR, color);
		data.putExtra(EXTRA_IS_CLIP_NEEDED, isClip);
		data.putExtra(EXTRA_CREATE_STAMP_ON_SUBMIT, isProduceStamp);
		data.putExtra(EXTRA_NEON_MARKER_TUTORIAL_IS_ACTIVATED, isTutorialActivated);
		updateCurrentResult(RESULT_START_QUEST);
		setResult(mCurrentResultCode, data);
		
		saveQuestToPreferences(url, uri);
	}
	
	// Stores the quest parameters of the pseudo url and the current time in the preferences.
	private void saveQuestToPreferences(String url, Uri uri)	
	{
		try {
			// Parses the raw URL by position. For x:y?a=1&b=2&c=3, y goes to setCorona, and 1, 2
			// and 3 become id, pay and points whatever their names. Fewer than three parameters or
			// no colon throws inside this try, so the later fields are skipped, but the time is
			// still saved.
			String[] parts = url.split("\\?");
			String[] parts2 = parts[0].split(":");		
			pref.setCorona(parts2[1]);
			parts2 = parts[1].split("&");
			pref.setID(parts2[0].split("=")[1]);
			pref.setPay(parts2[1].split("=")[1]);
			pref.setPoints(parts2[2].split("=")[1]);
			
			// bg and desc come from the lowercased URI, so their stored values are lowercase; a
			// missing one is stored as an empty string.
			String bg = uri.getQueryParameter("bg");
			if(bg!=null){
				pref.setBg(bg);
			}else{
				try{
					pref.setBg("");
				}catch(Exception e)
				{
					pref.setDesc("");	
				}
			}
			String desc = uri.getQueryParameter("desc");
			if(desc == null){
				desc = "";
			}	
			pref.setDesc(desc);
		}
		catch (Exception e)
		{
			Logger.w(StoreActivity.class, e);			
		}		
		// Seconds since the Unix epoch, stored as a decimal string.
		long unixTime = System.currentTimeMillis() / 1000L;		
		pref.setTime(""+unixTime);		
		
	}

	/**
	 * Numeric strings are true when nonzero, so "2" gives true and "0" false. Anything else, null
	 * included, goes to Boolean.parseBoolean, where only "true" in any letter case gives true.
	 */
	private boolean toBoolean(String booleStr)
	{
		boolean result;
		try
		{
			int p = Integer.parseInt(booleStr);
			result = (p != 0);
		}
		catch (NumberFormatException e)
		{
			result = Boolean.parseBoolean(booleStr);
		}

		return result;
	}

	/**
	 * Adds the return flag to the shared code, sets it with an empty data Intent and closes the
	 * activity.
	 */
	private void setResultRreturnToUnity()
	{
		Intent data = new Intent();
		updateCurrentResult(RESULT_RETURN_TO_UNITY);
		setResult(mCurrentResultCode, data);
		finish();
	}

	private void processResyncRequest()
	{
		String url = getResyncDataUrl();
		new ProcessResyncDataTask(this, url).execute();
	}

	/**
	 * Uses the one-argument getPlayerId, unlike the page URLs, which also pass
	 * Home.sPassedPlayerId.
	 */
	private String getResyncDataUrl()
	{
		return String.format(URL_STR_RESYNC_PATTERN, URL_STR_RESYNC_BASE, URL_STR_RESYNC_FILE_NAME,
				SharedFunctions.getPlayerId(this));
	}

	/**
	 * Downloads the resync JSON off the main thread and replays each listed item through
	 * processBuyItem into mDownloadManager, behind a dialog set not to be cancellable.
	 */
	private class ProcessResyncDataTask extends DialogAsyncTask<Void, Void, Void>
	{
		private String mResyncDataUrl;

		public ProcessResyncDataTask(Context context, String resyncDataUrl)
		{
			super(context);
			mResyncDataUrl = resyncDataUrl;
			setCancellableDialog(false);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			Logger.d(ProcessResyncDataTask.class, "resync start");
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			Logger.d(ProcessResyncDataTask.class, "Downlod started: url = " + mResyncDataUrl);
			ByteArrayBuffer buffer = null;
			// Starts as an empty object, so a failed download or parse leaves no keys and the loop
			// below does nothing.
			JSONObject jsonObject = new JSONObject();
			try
			{
				buffer = PurchaseDownloadManager.downloadContentToBuffer(mResyncDataUrl);
				jsonObject = new JSONObject(new String(buffer.toByteArray()));
			}
			catch (Exception e)
			{
				Logger.w(ProcessResyncDataTask.class, e);
			}

			Iterator<String> iterator = jsonObject.keys();
			Logger.d(ProcessResyncDataTask.class, "Processing json data");
			while (iterator.hasNext())
			{
				String key = iterator.next();
				Logger.d(ProcessResyncDataTask.class, "key = " + key);
				// This key holds a single URL, used only when its query string is longer than two
				// characters; every other key is read as an array of buy URLs.
				if ("photo-uploader".equals(key))
				{
					String photoToolUploadUrl = jsonObject.optString(key);
					UrlDataHolder urlDataHolder = UrlDataHolder.fromUrlStr(photoToolUploadUrl);
					if (urlDataHolder.mUrlParams.length() > 2)
					{
						processBuyItem(urlDataHolder.mUri, StoreActivity.this, mDownloadManager);
					}
				}
				else
				{
					JSONArray jsonArray = jsonObject.optJSONArray(key);
					int len = jsonArray.length();
					for (int i = 0; i < len; ++i)
					{
						String urlToDownload = jsonArray.optString(i);
						UrlDataHolder urlDataHolder = UrlDataHolder.fromUrlStr(urlToDownload);
						processBuyItem(urlDataHolder.mUri, StoreActivity.this, mDownloadManager);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Runs on the main thread after the background work, writing every queued download
			// into a new result Intent with the pending-download flag.
			super.onPostExecute(result);
			Intent intent = new Intent();
			mDownloadManager.addPendigDataExtrasInto(intent);
			updateCurrentResult(RESULT_PENDING_DOWNLOAD);
			StoreActivity.this.setResult(mCurrentResultCode, intent);
			Logger.d(ProcessResyncDataTask.class,
					"resync finish. Is Activity finishing = " + StoreActivity.this.isFinishing());
		}
	}

	/**
	 * Holds a pseudo URL split into the text before the first question mark, the text up to any
	 * second one, and a Uri for reading parameters.
	 */
	private static class UrlDataHolder
	{
		String mUrlHost;
		Uri mUri;
		String mUrlParams;

		public static UrlDataHolder fromUrlStr(String url)
		{
			Logger.d(StoreActivity.class, "UrlDataHolder fromUrlStr: url = " + url);
			UrlDataHolder result = new UrlDataHolder();

			// Everything is lowercased first, so X:Buy?ID=5&Cat=Color gives host x:buy and params
			// id=5&cat=color.
			String tmpurl = url.toLowerCase(Locale.ENGLISH);
			Logger.d(StoreActivity.class, "tmp url " + tmpurl);
			String[] splittedArray = tmpurl.split("\\?");
			String urlHost = splittedArray[0];
			String urlParams = "";
			if (splittedArray.length > 1)
			{
				urlParams = tmpurl.split("\\?")[1];
			}

			// With no question mark the params are empty, so every getQueryParameter on this Uri
			// returns null.
			Uri uri = Uri.parse("http://www.dummyurl.net/index.html?" + urlParams); // need this
																					// call to use
																					// Uri class.

			result.mUri = uri;
			result.mUrlHost = urlHost;
			result.mUrlParams = urlParams;

			return result;
		}
	}
}
