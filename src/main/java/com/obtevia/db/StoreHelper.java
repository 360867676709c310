/*
 * Stores items in one SQLite table with five text-like columns (id, category, image, info, icon)
 * and reads them back as Item lists. Inserts turn the values into ContentValues. Readers query by
 * category, or by category and info, and pass the cursor to one shared converter that drops
 * repeated items. Each public call opens the database and closes it in finally. The shared color
 * and marker lists change only when refreshCache runs.
 */
package com.obtevia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obtevia.modules.Item;
import com.obtevia.shared.SharedResources;
import com.obtevia.util.Logger;

import java.util.ArrayList;

public class StoreHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_NAME = "chromaDB";
	private static final String TABLE_ITEMS = "chroma_items";

	private static final String KEY_ID = "_id";
	private static final String KEY_CAT = "_cat";
	private static final String KEY_IMAGE = "_image";
	private static final String KEY_INFO = "_info";
	private static final String KEY_ICON = "_icon";

	private static final String[] COLUMNS = { KEY_ID, KEY_CAT, KEY_IMAGE,
			KEY_INFO, KEY_ICON };
	private static final String WHERE_ALL = "_id = ? AND _cat = ? AND _image = ? AND _info = ? AND _icon = ?";

	public StoreHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No primary key or unique constraint is declared, so inserting the same values twice
		// stores two rows. getItemListFrom depends on this column order.
		String CREATE_ITEMS_TABLE = "CREATE TABLE " + TABLE_ITEMS + "("
				+ KEY_ID + " INTEGER," + KEY_CAT + " TEXT," + KEY_IMAGE
				+ " TEXT," + KEY_INFO + " TEXT," + KEY_ICON + " TEXT" + ")";
		db.execSQL(CREATE_ITEMS_TABLE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void addUniqueItem(int id, String type, String image, String info,
			String icon) {
		
		ContentValues values = asContentValues(id, type, image, info, icon);

		SQLiteDatabase db = this.getWritableDatabase();
		try {
			// insert returns the new row id, or -1 on failure; either way the value is only
			// logged.
			long resId = db.insert(TABLE_ITEMS, null, values);
			Logger.d(StoreHelper.class,
					"addUniqueItem: resId = " + resId + ", itemValues = "
							+ values);
		} finally {
			db.close();
		}

		Logger.d(StoreHelper.class, "addUniqueItem(): values = " + values);
	}

	private ContentValues asContentValues(int id, String type, String image,
			String info, String icon) {
		ContentValues values = new ContentValues();
		values.put(KEY_ID, id);
		values.put(KEY_CAT, type);
		values.put(KEY_IMAGE, image);
		values.put(KEY_INFO, info);
		values.put(KEY_ICON, icon);
		return values;
	}
	
	public ArrayList<Item> getItemsByType(String type) {
		ArrayList<Item> items = new ArrayList<Item>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			Cursor cursor = db.query(TABLE_ITEMS, null,
					KEY_CAT + "=?", new String[] { type }, null, null, null,
					null);
			items = getItemListFrom(cursor);
			
		} finally {
			db.close();
		}
		
		return items;
	}
	
	private ArrayList<Item> getItemListFrom(Cursor cursor) {
		ArrayList<Item> items = new ArrayList<Item>();
		// A null cursor gives an empty list instead of an error.
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						// The queries pass null for columns, which selects every column in
						// creation order, so indices 0 to 4 line up with id, category, image, info
						// and icon.
						Item item = new Item(cursor.getInt(0), //id
								cursor.getString(1),   //type
								cursor.getString(2),   //image
								cursor.getString(3),   //info
								cursor.getString(4)); //icon
						
						// Repeated rows are filtered here, since inserts never check for existing
						// rows; contains compares with equals, so Item decides what counts as a
						// repeat.
						if (!items.contains(item)) {
							items.add(item);
						}
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
		return items;
	}

	public ArrayList<Item> getItemsByTypeAndInfo(String type, String info) {
		ArrayList<Item> items = new ArrayList<Item>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			Cursor cursor = db.query(TABLE_ITEMS, null,
					KEY_CAT + "=? AND " + KEY_INFO + "=?", new String[] { type, info }, null, null, null,
					null);
			items = getItemListFrom(cursor);
			
		} finally {
			db.close();
		}
		
		return items;
	}

	public void refreshCache() {
		// Each call replaces both shared lists with new query results; a category with no rows
		// becomes an empty list, not null.
		SharedResources.extraColors =  getItemsByType("color");
		SharedResources.extraMarkers =  getItemsByType("marker");
		
	}

}
