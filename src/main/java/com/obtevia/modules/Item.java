/*
 * Holds one catalog entry's id, category, image, info and icon strings, plus the category tags its
 * subclasses use. Drawables come from passing the icon or image string and a Context to
 * SharedFunctions.getDrawable. Equality and hashing use category, icon, image and info only, so
 * two items differing only in id compare equal.
 */
package com.obtevia.modules;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obtevia.shared.SharedFunctions;

public class Item {
	/**
	 * Category tags kept in mCat; subclass constructors pass one of these to setCategory.
	 */
	public static final String CATEGORY_BACKGROUND = "bg";
	public static final String CATEGORY_CRAYON = "crayon";
	public static final String CATEGORY_MARKER = "marker";
	public static final String CATEGORY_MARKER_NEON = "neon";
	public static final String CATEGORY_MARKER_GLITTER = "glitter";
	public static final String CATEGORY_STAMP = "stamp";
	public static final String CATEGORY_COLORS = "colors";
	public static final String CATEGORY_FILTER = "filters";

	protected int mId;
	protected String mCat;
	protected String mImage;
	protected String mInfo;
	protected String mIcon;

	public Item() {

	}

	public Item(int id, String cat, String image, String info, String icon) {
		mId = id;
		mCat = cat;
		mImage = image;
		mInfo = info;
		mIcon = icon;
	}

	public Drawable getIconDrawable(Context context) {
		return SharedFunctions.getDrawable(context, getIcon());
	}

	public Drawable getImageDrawable(Context context) {
		return SharedFunctions.getDrawable(context, getImage());
	}

	public String getImage() {
		return mImage;
	}

	public void setImage(String image) {
		this.mImage = image;
	}

	public String getInfo() {
		return mInfo;
	}

	public void setInfo(String info) {
		this.mInfo = info;
	}

	public String getIcon() {
		return mIcon;
	}

	public void setIcon(String icon) {
		this.mIcon = icon;
	}

	public int getId() {
		return mId;
	}

	public void setId(int mId) {
		this.mId = mId;
	}

	public String getCat() {
		return mCat;
	}

	public void setCategory(String mCat) {
		this.mCat = mCat;
	}

	/**
	 * Copies each of the five fields from item, which must not be null; fields a subclass adds are
	 * not copied.
	 */
	public void initFrom(Item item) {
		mId = item.getId();
		mCat = item.getCat();
		mImage = item.getImage();
		mInfo = item.getInfo();
		mIcon = item.getIcon();
	}

	@Override
	public int hashCode() {
		// Uses a 31-multiplier hash over the same four fields equals compares, with a null field
		// contributing 0, so equal items always hash alike.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mCat == null) ? 0 : mCat.hashCode());
		result = prime * result + ((mIcon == null) ? 0 : mIcon.hashCode());
		result = prime * result + ((mImage == null) ? 0 : mImage.hashCode());
		result = prime * result + ((mInfo == null) ? 0 : mInfo.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The classes must match exactly, so an Item never equals a Background or Stamp with
		// identical fields.
		if (getClass() != obj.getClass())
			return false;
		Item other = (Item) obj;
		if (mCat == null) {
			if (other.mCat != null)
				return false;
		} else if (!mCat.equals(other.mCat))
			return false;
		if (mIcon == null) {
			if (other.mIcon != null)
				return false;
		} else if (!mIcon.equals(other.mIcon))
			return false;
		if (mImage == null) {
			if (other.mImage != null)
				return false;
		} else if (!mImage.equals(other.mImage))
			return false;
		if (mInfo == null) {
			if (other.mInfo != null)
				return false;
		} else if (!mInfo.equals(other.mInfo))
			return false;
		return true;
	}
}
