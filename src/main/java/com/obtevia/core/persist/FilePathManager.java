/*
 * Lazily creates one shared instance. Only on that first creation, it fills the static folder
 * paths in Constants from the given Context: the internal files folder and its databases
 * subfolder, plus databases, pictures, movies and store folders under the app's external files
 * directory. Only the internal databases folder is created on disk here.
 */
package com.obtevia.core.persist;

import android.content.Context;

import com.obtevia.core.Constants;

import java.io.File;

public class FilePathManager {
	
	private static FilePathManager sFilePathManager;

	private FilePathManager() {
		
	}
    /**
     * Returning a single value of the FilePathManager always
     *
     * @param context The context used to resolve the storage folders.
     * @return single instance of FilePathManager
     */
    public static synchronized FilePathManager single(Context context) {
        // Later calls ignore their Context, so the paths stay as first resolved.
        if (null == sFilePathManager) {
            sFilePathManager = new FilePathManager();
            sFilePathManager.init(context);
        }
        return sFilePathManager;
    }
	
	private void init(Context context) {
		
		String filePathString;
		File file;
		
		// The external paths nest a folder named after the package inside the external files
		// directory, e.g. <externalFiles>/<package>/ObteVia/Pictures.
		filePathString = context.getExternalFilesDir(null).getAbsolutePath() + "/" + context.getPackageName();
		filePathString = filePathString + "/";
		
		Constants.INTERNAL_STORAGE_FOLDER_NAME = context.getFilesDir().getAbsolutePath();
		
		Constants.INTERNAL_STORAGE_FOLDER_NAME_DATA = Constants.INTERNAL_STORAGE_FOLDER_NAME + "/" + "databases/";
		
		file = new File(Constants.INTERNAL_STORAGE_FOLDER_NAME_DATA);
		file.mkdirs();
		
		Constants.EXTERNAL_STORAGE_FOLDER_NAME_DATA = filePathString + "databases/";

		Constants.EXTERNAL_STORAGE_FOLDER_PICTURES = filePathString + "ObteVia/Pictures";
		
		Constants.EXTERNAL_STORAGE_FOLDER_MOVIES = filePathString + "ObteVia/Movies";
		
		Constants.EXTERNAL_STORAGE_DOODLE_STORE_DIR = filePathString + "ObteVia/Store";
	}
}
