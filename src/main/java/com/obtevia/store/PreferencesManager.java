/*
 * Keeps a few string values and two purchase flags in one named SharedPreferences file, which the
 * constructor opens. Each setter writes through a single shared editor and calls commit(), so the
 * value is saved before the setter returns. Each getter reads from the same preferences object and
 * returns "" for a missing string or false for a missing flag. Callers can replace the preferences
 * or the editor through the accessors.
 */
package com.obtevia.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * To store user specific information in SharedPreferences
 */
public class PreferencesManager {

	private static final String TAG = "Preference Manager";
	Context context;
	int PRIVATE_MODE = 0;

	/** PREF_NAME - Name of the preference file */
	private static final String PREF_NAME = "ShoppersStopPref";

	private static final String KEY_OPACITY_TOOL_PURCHASED = "key_opacity_tool_purchased";
	
	public String KEY_CORONA = "corona";
	public String KEY_ID = "id";
	public String KEY_PAY = "pay";
	public String KEY_POINTS = "points";
	public String KEY_DESC = "desc";
	public String KEY_BG = "bg";
	public String KEY_TIME = "time";
	public String KEY_PHOTO = "photo";
	
	private SharedPreferences mPrefs;
	private SharedPreferences.Editor mEditor;

	// Constructor
	public PreferencesManager(Context context) {
		this.context = context;
		// Mode 0 is the value of Context.MODE_PRIVATE, so only this app can read the file.
		mPrefs = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		// Every setter reuses this one editor, and commit() flushes whatever edits are pending on
		// it.
		mEditor = mPrefs.edit();
	}


	
	public void setCorona(String corona) {
		mEditor.putString(KEY_CORONA, corona);
		mEditor.commit();
	}

	public String getCorona() {
		return mPrefs.getString(KEY_CORONA, "");
	}
	public void setID(String id) {
		mEditor.putString(KEY_ID, id);
		mEditor.commit();
	}

	public String getID() {
		return mPrefs.getString(KEY_ID, "");
	}

	public void setPay(String pay) {
		mEditor.putString(KEY_PAY, pay);
		mEditor.commit();
	}

	public String getPay() {
		return mPrefs.getString(KEY_PAY, "");
	}

	public void setPoints(String points) {
		mEditor.putString(KEY_POINTS, points);
		mEditor.commit();
	}

	public String getPoints() {
		return mPrefs.getString(KEY_POINTS, "");
	}

	public void setDesc(String desc) {
		mEditor.putString(KEY_DESC, desc);
		mEditor.commit();
	}

	public String getDesc() {
		return mPrefs.getString(KEY_DESC, "");
	}
	public void setBg(String bg) {
		mEditor.putString(KEY_BG, bg);
		mEditor.commit();
	}

	public String getBg() {
		return mPrefs.getString(KEY_BG, "");
	}

	public void setTime(String time) {
		mEditor.putString(KEY_TIME, time);
		mEditor.commit();
	}

	public String getTime() {
		return mPrefs.getString(KEY_TIME, "");
	}
	
	public void setPhotoToolPurchased(boolean isPurchased) {
		// The photo flag is stored as the int 1 or 0, not as a boolean, so it must be read back
		// with getInt.
		mEditor.putInt(KEY_PHOTO, isPurchased ? 1 : 0);
		mEditor.commit();
	}
	
	public boolean isPhotoToolPurchased() {
		int i = mPrefs.getInt(KEY_PHOTO, 0);
		// Any stored value other than 1 reads as false, and so does the default 0 when the key is
		// absent.
		return i == 1 ;
	}

	public SharedPreferences getPref() {
		return mPrefs;
	}

	/**
	 * This replaces only the reader, so getters then read from pref while setters still write
	 * through the current editor.
	 */
	public void setPref(SharedPreferences pref) {
		this.mPrefs = pref;
	}

	public SharedPreferences.Editor getEditor() {
		return mEditor;
	}

	public void setEditor(SharedPreferences.Editor editor) {
		this.mEditor = editor;
	}
	
	public void setOpacityToolPurchased(boolean isPurchased) {
		// Unlike the photo flag, this flag is stored as a real boolean under its own private key.
		mEditor.putBoolean(KEY_OPACITY_TOOL_PURCHASED, isPurchased);
		mEditor.commit();
	}
	
	public boolean isOpacityToolPurchased() {
		return mPrefs.getBoolean(KEY_OPACITY_TOOL_PURCHASED, false);
	}
}
