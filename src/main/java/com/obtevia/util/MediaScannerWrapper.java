/*
 * Holds one path and one MIME type and passes them to MediaScannerConnection.scanFile, with itself
 * as the completion listener. The listener only logs the path and the URI the scanner returns.
 */
package com.obtevia.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Asks the media scanner to add one file, so the gallery shows it.
 */
public class MediaScannerWrapper implements MediaScannerConnection.OnScanCompletedListener {

	private Context mContext;
	private String mPath;
	private String mMimeType;

	public MediaScannerWrapper(Context context, String path, String mimeType) {
		mContext = context;
		mPath = path;
		mMimeType = mimeType;
	}

	public void scan() {
		// The call returns at once; the scan runs asynchronously, and onScanCompleted reports its
		// result later.
		MediaScannerConnection.scanFile(mContext, new String[] { mPath }, new String[] { mMimeType }, this);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		Logger.d(MediaScannerWrapper.class, "scanned: " + path + ", uri = " + uri);
	}
}
