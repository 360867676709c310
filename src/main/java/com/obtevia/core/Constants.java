/*
 * The fields have no initialisers, so each one reads null until it is assigned; code that reads a
 * path earlier gets null, not a default folder.
 */
package com.obtevia.core;

/**
 * Storage paths, set at start by SharedLayouts.initConstants.
 */
public class Constants {
	public static String INTERNAL_STORAGE_FOLDER_NAME;
	public static String INTERNAL_STORAGE_FOLDER_NAME_DATA;
	public static String EXTERNAL_STORAGE_FOLDER_NAME_DATA;
	public static String EXTERNAL_STORAGE_FOLDER_PICTURES;
	public static String EXTERNAL_STORAGE_FOLDER_GALLERY;
	public static String EXTERNAL_STORAGE_FOLDER_MOVIES;
	public static String EXTERNAL_STORAGE_DOODLE_STORE_DIR;
}
