/*
 * Encodes bitmaps as PNG bytes and sends each one with an HTTP PUT to UPLOAD_BASE_URL plus the
 * player id and file name. Success is reported only on a 200 response. upload sends the drawing
 * unscaled. creatAndUploadStamp scales it twice, writes each scaled PNG to the cache folder, hands
 * that file to the callback, and then uploads the same bytes. A null doodle id is replaced by a
 * name built from the current time. The work is blocking network and disk I/O, so on Android it
 * must run off the main thread.
 */
package com.obtevia.core;

import android.graphics.Bitmap;

import com.obtevia.util.Logger;
import com.obtevia.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads drawings to the club's storage, one PNG per PUT request under
 * UPLOAD_BASE_URL/&lt;player id&gt;/&lt;file name&gt;. A stamp upload makes the stamp image and its
 * icon from the drawing first.
 */
public class S3Uploader {

	public static final String UPLOAD_BASE_URL = "http://uploads.example/doodles/";

	/**
	 * These are the longest side in pixels of the stamp image and of its icon; a smaller bitmap is
	 * not enlarged.
	 */
	private static final int STAMP_IMAGE_SIDE = 200;
	private static final int STAMP_ICON_SIDE = 70;

	public interface OnImageCreatedCallback {
		/**
		 * @param file the local file that holds the image
		 * @param doodleId the name the image is uploaded under
		 */
		void onImageCreated(File file, String doodleId, S3UploadInfo s3UploadInfo);

		void onUploadFinised(boolean isUploadSuccess);
	}

	public static class S3UploadInfo {
		private String mFilePostfix;
		private int mMaxSide;

		public S3UploadInfo(String filePostfix, int maxSide) {
			mFilePostfix = filePostfix;
			mMaxSide = maxSide;
		}

		public String getFilePostfix() {
			return mFilePostfix;
		}
	}

	/**
	 * The postfix is appended to the doodle name to form the file name. DOODLE's max side of 0 is
	 * never read, because upload does not scale.
	 */
	private static final S3UploadInfo DOODLE = new S3UploadInfo(".png", 0);
	private static final S3UploadInfo STAMP_IMAGE = new S3UploadInfo("-m.png", STAMP_IMAGE_SIDE);
	private static final S3UploadInfo STAMP_ICON = new S3UploadInfo("-m-stamp.png", STAMP_ICON_SIDE);

	public boolean upload(String playerId, String doodleId, Bitmap bitmap) {
		return put(playerId, getName(doodleId) + DOODLE.getFilePostfix(), toPng(bitmap));
	}

	/**
	 * Makes the stamp image and its icon from the bitmap, reports each through the callback, and
	 * uploads both. Returns true only when both uploads succeeded.
	 */
	public boolean creatAndUploadStamp(String playerId, String doodleId, Bitmap bitmap,
			OnImageCreatedCallback callback) {
		boolean isSuccess = true;
		String name = getName(doodleId);
		// Both sizes are made from the original bitmap, not one from the other.
		for (S3UploadInfo info : new S3UploadInfo[] { STAMP_IMAGE, STAMP_ICON }) {
			String fileName = name + info.getFilePostfix();
			byte[] png = toPng(scaleToFit(bitmap, info.mMaxSide));
			// The cache file and the upload use the same name; for example, doodle id "abc" gives
			// abc-m.png and abc-m-stamp.png.
			File file = new File(Utils.getDefaultCacheFolder(), fileName);
			try {
				OutputStream out = new FileOutputStream(file);
				out.write(png);
				out.close();
				callback.onImageCreated(file, fileName, info);
			} catch (IOException e) {
				Logger.w(S3Uploader.class, e);
			}
			// Using &= lets the loop go on after a failure, so the second image is still sent; the
			// result is true only if both PUTs got a 200.
			isSuccess &= put(playerId, fileName, png);
		}
		callback.onUploadFinised(isSuccess);
		return isSuccess;
	}

	/**
	 * getName is called once per stamp upload, so both stamp files share one time-based name.
	 */
	private String getName(String doodleId) {
		return doodleId != null ? doodleId : "doodle_" + System.currentTimeMillis();
	}

	private Bitmap scaleToFit(Bitmap bitmap, int maxSide) {
		// The scale never exceeds 1, so only larger bitmaps shrink; for example, 800x600 with a
		// max of 200 gives a scale of 0.25 and a size of 200x150. Math.max(1, ...) keeps each side
		// at least one pixel.
		float scale = Math.min(1f, maxSide / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	private byte[] toPng(Bitmap bitmap) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return bytes.toByteArray();
	}

	private boolean put(String playerId, String fileName, byte[] content) {
		boolean isSuccess = false;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(UPLOAD_BASE_URL + playerId + "/" + fileName)
					.openConnection();
			connection.setRequestMethod("PUT");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "image/png");
			// Fixed-length mode streams the body with a Content-Length header instead of buffering
			// it.
			connection.setFixedLengthStreamingMode(content.length);
			OutputStream out = connection.getOutputStream();
			out.write(content);
			out.close();
			// Reading the response code completes the request. Any code other than 200, including
			// other 2xx codes, gives false.
			isSuccess = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
			connection.disconnect();
		} catch (IOException e) {
			Logger.w(S3Uploader.class, e);
		}
		Logger.d(S3Uploader.class, "put(): " + fileName + ", success = " + isSuccess);
		return isSuccess;
	}
}
