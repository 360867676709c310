/*
 * Shows the doodles saved in the pictures folder as preview rows, three at a time, and lets the
 * user share, edit or remove each one. Each row and its buttons get the preview's array index as
 * their view id, so click handlers call getId() to find the preview. From that preview, the full
 * export image and the movie JSON are found through the time stamp in the file names. A row's
 * share button stores the full bitmap in mFolderCurrentBitmap, which the upload, gallery and
 * chooser actions on the share pane then read. Edit and remove run in AsyncTasks and both finish
 * the activity when done.
 */
package com.obtevia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obtevia.core.AnimationsHelper;
import com.obtevia.core.Constants;
import com.obtevia.core.DialogAsyncTask;
import com.obtevia.core.S3Uploader;
import com.obtevia.core.tool.movie.DrawingMovie;
import com.obtevia.shared.SharedFunctions;
import com.obtevia.shared.SharedLayouts;
import com.obtevia.shared.SharedResources;
import com.obtevia.store.StoreActivity;
import com.obtevia.util.Logger;
import com.obtevia.util.MediaScannerWrapper;
import com.obtevia.util.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Date;

import org.json.JSONException;

public class FolderActivity extends Activity {
	/**
	 * Full-size bitmap picked by a row's share button. It stays null until then, and the upload,
	 * gallery and chooser actions all read it.
	 */
	private Bitmap mFolderCurrentBitmap;
	private LinearLayout mFolderPanel;
	private LinearLayout mSharePanel;
	/**
	 * True while the folder panel is shown; toggleFolderSharePanes flips it and picks the
	 * animation direction from it.
	 */
	private boolean mFolderView = true;
	private File mScreenDir;
	private File mMoviesDir;
	/**
	 * Listed from the pictures folder once in onCreate; the index into this array is the view id
	 * given to every row and its buttons.
	 */
	private File mPreviewFiles[];
	private File mFullImageFiles[];
	private LinearLayout mLoadMore;
	/**
	 * Number of preview rows already added; the next loadmore call starts from this index.
	 */
	private int mFileIndex = 0;
	/**
	 * Cleared once loadmore reaches the end; the pane toggle uses it to decide whether the load
	 * more button should be shown again.
	 */
	private boolean mHasMore = true;
	private boolean mIsLaunchedFromUnity;
	/**
	 * Counts failed uploads, starting at 1; ServerTask.onPostExecute retries on its own until it
	 * reaches 5, then asks the user.
	 */
	private int mConnectionTriels = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layouts and ids are looked up by name at runtime through getIdentifier, so each name
		// must exist in the app's resources.
		setContentView(getResources().getIdentifier("custom_folder", "layout", getPackageName()));

		mIsLaunchedFromUnity = getIntent().getBooleanExtra("extra_is_called_from_unity", false);

		mFolderPanel = (LinearLayout) findViewById(getResources().getIdentifier("folder_panel", "id", getPackageName()));
		mSharePanel = (LinearLayout) findViewById(getResources().getIdentifier("share_panel", "id", getPackageName()));
		mFolderPanel.setVisibility(View.VISIBLE);
		mSharePanel.setVisibility(View.GONE);
		mFolderView = true;

		mScreenDir = new File(Constants.EXTERNAL_STORAGE_FOLDER_PICTURES);
		// The folders are created first; listFiles returns null when the path is not a readable
		// directory, which the check below guards.
		mScreenDir.mkdirs();
		mMoviesDir = new File(Constants.EXTERNAL_STORAGE_FOLDER_MOVIES);
		mMoviesDir.mkdirs();

		initPreviewAndFullImageFileList();

		if (mPreviewFiles != null) {
			// fill the first 3 doodles and load more button if there are more
			// than 3 doodles.
			int to;
			// For example, with 5 previews rows 0 to 2 are added now and mFileIndex becomes 3, so
			// the first load more click adds rows 3 and 4.
			if (mPreviewFiles.length >= 3) {
				mFileIndex = 3;
				to = 3;
			} else {
				mFileIndex = mPreviewFiles.length;
				to = mPreviewFiles.length;
			}
			loadingData(0, to);
		}

		mLoadMore = (LinearLayout) findViewById(getResources().getIdentifier("load", "id", getPackageName()));
		mLoadMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadmore();
			}
		});

		/**
		 * done button toggles between the folder page and the sharing page
		 */
		Button doneBtn = (Button) findViewById(getResources().getIdentifier("done_btn", "id", getPackageName()));
		// Opening the share pane this way leaves mFolderCurrentBitmap unchanged, so it may still
		// be null.
		doneBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				toggleFolderSharePanes();
			}
		});

		ImageView closeBtn = (ImageView) findViewById(getResources().getIdentifier("close_folder", "id", getPackageName()));
		closeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		/**
		 * clicking on this button, the current doodle is uploaded to the club.
		 */
		LinearLayout doodleShare = (LinearLayout) findViewById(getResources().getIdentifier("doodleclub_btn", "id", getPackageName()));
		doodleShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Nothing is chosen when the pane was opened with the done button.
				if (mFolderCurrentBitmap == null)
					return;
				// Uploads the current bitmap and also saves a copy with its movie; see ServerTask.
				ServerTask task = new ServerTask();
				task.execute();
			}
		});

		/**
		 * clicking on this button, the current doodle is saved to the gallery.
		 */

		LinearLayout deviceShare = (LinearLayout) findViewById(getResources().getIdentifier("device_btn", "id", getPackageName()));
		deviceShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gallerySharing();
			}
		});

		/**
		 * clicking on this button, the current doodle is shared as an image.
		 */
		LinearLayout emailShare = (LinearLayout) findViewById(getResources().getIdentifier("email_btn", "id", getPackageName()));
		emailShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				emailSharing();
			}
		});
	}

	private void initPreviewAndFullImageFileList() {
		// listFiles gives no set order, so preview and export files are later paired by time stamp
		// rather than by position.
		mPreviewFiles = mScreenDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.startsWith("preview");
			}
		});
		mFullImageFiles = mScreenDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.startsWith("export");
			}
		});
	}

	private String extractDatefromfileName(String fileName) {
		// Takes the text between the first underscore and the first dot, e.g. "preview_1234.png"
		// gives "1234" and "export_1234.png" gives "1234".
		return fileName.split("_")[1].split("\\.")[0];
	}

	/**
	 * Return the FULL image {@link File} according to a given preview image
	 * index.
	 */
	private File findFullImageFileByPreviewIndex(int previewIndex) {
		// previewIndex must be a valid index into mPreviewFiles; it comes from a row button's view
		// id.
		File previewFile = mPreviewFiles[previewIndex];
		String date = extractDatefromfileName(previewFile.getName());
		for (File fullImageFile : mFullImageFiles) {
			// The first export file whose name contains the stamp wins.
			if (fullImageFile.getName().contains(date)) {
				return fullImageFile;
			}
		}
		// When no export name holds the stamp, the export file at the same array position is
		// returned instead.
		return mFullImageFiles[previewIndex];
	}

	private void loadingData(int from, int to) {
		for (int i = from; i < to; i++) {
			// Each preview is decoded on the calling thread with the shared default options before
			// its row is inflated.
			BitmapFactory.Options opts = Utils.getDefaultBmpOptions();
			Bitmap b = BitmapFactory.decodeFile(mPreviewFiles[i].getPath(), opts);

			LayoutInflater inflater = LayoutInflater.from(this);
			LinearLayout row = (LinearLayout) inflater.inflate(getResources().getIdentifier("custom_folder_row", "layout", getPackageName()), null);
			ImageView doodle = (ImageView) row.findViewById(getResources().getIdentifier("doodle_preview", "id", getPackageName()));

			doodle.setImageDrawable(new BitmapDrawable(getResources(), b));

			// Giving the row and each button the id i is what lets the click handlers recover the
			// preview index with getId().
			row.setId(i);
			mFolderPanel.addView(row);

			Button share_btn = (Button) row.findViewById(getResources().getIdentifier("share_btn", "id", getPackageName()));
			share_btn.setId(i);
			share_btn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					toggleFolderSharePanes();
					// The panes switch first, then the full image is decoded and becomes the
					// doodle the share pane acts on.
					mFolderCurrentBitmap = getBitmapAndMovieJSONStrPair(v).first;
				}
			});

			final Button edit_btn = (Button) row.findViewById(getResources().getIdentifier("edit_btn", "id", getPackageName()));
			edit_btn.setId(i);

			edit_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditAsync task = new EditAsync(FolderActivity.this);
					// The task reads this button's id in the background to know which doodle to
					// load.
					task.view = edit_btn;
					task.execute();
				}
			});

			final Button remove_btn = (Button) row.findViewById(getResources().getIdentifier("remove_btn", "id", getPackageName()));

			remove_btn.setId(i);
			remove_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final int identifier = getResources().getIdentifier("Theme_Holo_Dialog", "style", getPackageName());
					ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(FolderActivity.this, identifier);

					new AlertDialog.Builder(contextThemeWrapper)
							.setIcon(FolderActivity.this.getResources().getIdentifier("icon_2", "drawable", getPackageName()))
							.setTitle("Doodle Club ..").setMessage("Are you sure you want to remove the doodle ? ")
							.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();

							// Deletion runs only after the user confirms with Yes.
							RemoveAsync task = new RemoveAsync();
							task.view = remove_btn;
							task.execute();

						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
				}
			});
		}
	}

	/**
	 * The handler of the load more button
	 */
	private void loadmore() {
		if (mPreviewFiles != null) {
			int counter = 0;
			int from = mFileIndex;
			// Advances at most three files. For example, with 7 previews and mFileIndex 3, this
			// click adds rows 3 to 5 and the next click adds row 6.
			for (int i = mFileIndex; i < mPreviewFiles.length; i++) {
				this.mFileIndex++;
				counter++;
				if (counter == 3) {
					break;
				}
			}
			// The button hides when fewer than three were left, or when exactly three remained:
			// with 6 previews, from 3 to 6 hits the length.
			if (counter < 3 || this.mFileIndex == mPreviewFiles.length) {
				this.mHasMore = false;
				mLoadMore.setVisibility(View.GONE);
			}
			loadingData(from, this.mFileIndex);
		}
	}

	private void toggleFolderSharePanes() {
		if (mFolderView == true) {
			mFolderPanel.setVisibility(View.GONE);
			mSharePanel.setVisibility(View.VISIBLE);
			mFolderView = false;
			// The load more button is hidden or shown with the folder panel only while more
			// previews remain.
			if (mHasMore) {
				mLoadMore.setVisibility(View.GONE);
				mLoadMore.startAnimation(AnimationsHelper.mSlideOutLeft);
			}
			mFolderPanel.startAnimation(AnimationsHelper.mSlideOutLeft);
			mSharePanel.startAnimation(AnimationsHelper.mSlideInRight);
		} else {
			mFolderPanel.setVisibility(View.VISIBLE);
			mSharePanel.setVisibility(View.GONE);
			mFolderView = true;
			if (mHasMore) {
				mLoadMore.setVisibility(View.VISIBLE);
				mLoadMore.startAnimation(AnimationsHelper.mSlideInLeft);
			}
			mFolderPanel.startAnimation(AnimationsHelper.mSlideInLeft);
			mSharePanel.startAnimation(AnimationsHelper.mSlideOutRight);
		}
	}

	private Pair<Bitmap, String> getBitmapAndMovieJSONStrPair(View view) {
		// The view id is the preview index set in loadingData.
		int index = view.getId();
		BitmapFactory.Options opts = Utils.getDefaultBmpOptions();
		File bitmapFile = findFullImageFileByPreviewIndex(index);
		Bitmap bitmap = BitmapFactory.decodeFile(bitmapFile.getPath(), opts);
		// The movie is matched by the full image's name, whose time stamp matches the movie file's
		// name.
		String movieJSONStr = getMovieBy(bitmapFile.getName());
		return new Pair<Bitmap, String>(bitmap, movieJSONStr);
	}

	/**
	 * Return the movie JSON string (first line of the movie file) whose file
	 * name contains the time stamp of the given bitmap file name, or null if
	 * none could be read.
	 * 
	 * @param bitmapFileName
	 */
	private String getMovieBy(String bitmapFileName) {
		String bitmapFileNameStamp = extractDatefromfileName(bitmapFileName);
		String movieFileNameList[] = mMoviesDir.list();

		// The first movie file whose name contains the stamp is opened, and only its first line is
		// returned, as ServerTask writes it.
		for (int i = 0; i < movieFileNameList.length; i++) {
			if (movieFileNameList[i].contains(bitmapFileNameStamp)) {
				BufferedReader reader = null;
				try {
					reader = new BufferedReader(new FileReader(mMoviesDir + "/" + movieFileNameList[i]));
					return reader.readLine();
				} catch (FileNotFoundException e) {
					Logger.e(FolderActivity.class, e);
				} catch (IOException e) {
					Logger.e(FolderActivity.class, e);
				} finally {
					// The finally block also runs after the return above, so the reader is closed
					// on success as well.
					Utils.closeBuffer(reader);
				}
			}
		}
		return null;
	}

	/**
	 * Loads the chosen doodle's bitmap and movie off the UI thread, then draws it onto the shared
	 * canvas and closes the folder.
	 */
	private class EditAsync extends DialogAsyncTask<Void, Void, Void> {
		View view;
		Pair<Bitmap, String> mBitmapMoviePair;

		public EditAsync(Context context) {
			super(context);
		}

		@Override
		protected Void doInBackground(Void... params) {
			mBitmapMoviePair = getBitmapAndMovieJSONStrPair(view);
			if (mBitmapMoviePair.second != null) {
				try {
					// Replaces the shared canvas movie with the saved one; a parse error is logged
					// and the bitmap is still drawn afterwards.
					DrawingMovie globalMovie = SharedLayouts.mDrawingCanvasView.getDrawingMovie();
					globalMovie.fromJSONStr(mBitmapMoviePair.second);
				} catch (JSONException e) {
					Logger.e(FolderActivity.class, e);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mFolderCurrentBitmap = mBitmapMoviePair.first;
			if (mBitmapMoviePair.first != null)
				SharedLayouts.mDrawingCanvasView.getCanvas().drawBitmap(mBitmapMoviePair.first, 0, 0, SharedResources.mPaint);
			SharedLayouts.mDrawingCanvasView.invalidate();
			FolderActivity.this.finish();
		}
	}

	private class RemoveAsync extends AsyncTask<Void, Void, Void> {
		View view;

		@Override
		protected Void doInBackground(Void... params) {
			int index = view.getId();
			try {
				// Deletes the preview first, then its paired export image; any exception is logged
				// and the activity still finishes.
				mPreviewFiles[index].delete();
				findFullImageFileByPreviewIndex(index).delete();
			} catch (Exception e) {
				Logger.e(this.getClass(), e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Finishing, rather than refreshing the rows, means the file arrays never hold the
			// deleted entries for later clicks.
			FolderActivity.this.finish();
		}
	}

	/**
	 * saves the current doodle as a PNG in the gallery folder
	 */
	private void gallerySharing() {
		try {

			Bitmap bmp = mFolderCurrentBitmap;
			// Copies to a mutable ARGB_8888 bitmap; if no doodle was chosen this throws and the
			// catch below only prints the trace.
			Bitmap mutableBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
			File dir = new File(Constants.EXTERNAL_STORAGE_FOLDER_GALLERY);
			dir.mkdirs();
			Date d = new Date();
			// The name uses the current time in milliseconds, so each save makes a new file.
			File file = new File(dir, "doodle_" + d.getTime() + ".png");
			FileOutputStream fOut = new FileOutputStream(file);

			mutableBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.close();

			/* Here we Scan the OutPutFile */
			MediaScannerWrapper mediaScannerWrapper = new MediaScannerWrapper(this, file.getAbsolutePath(), "*/*");
			// Scans the new file so media apps can list it.
			mediaScannerWrapper.scan();

			/* The following code to show the saved custom_image */
			LayoutInflater inflater = LayoutInflater.from(this);
			View imgV = inflater.inflate(Utils.getLayoutResId("custom_toast"), null);

			Toast t = new Toast(this);
			t.setView(imgV);
			t.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 130);
			t.setDuration(Toast.LENGTH_LONG);

			t.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * saves the current doodle as a JPEG in the external storage and shares it
	 * through a chooser
	 */
	private void emailSharing() {
		Bitmap bitmap = mFolderCurrentBitmap;
		if (bitmap == null)
			return;
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Compressed at full JPEG quality into memory, then written to a fixed name, so each share
		// replaces the previous doodle.jpg.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		File file = new File(Constants.EXTERNAL_STORAGE_DOODLE_STORE_DIR + File.separator + "doodle.jpg");
		FileOutputStream fo = null;
		try {
			file.createNewFile();
			fo = new FileOutputStream(file);
			fo.write(bytes.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
			// Returns without starting the chooser when writing fails; the finally block still
			// closes the stream.
			return;
		} finally {
			tryClose(fo);
		}

		// The chooser gets the file URI of the written JPEG as its stream extra.
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		startActivity(Intent.createChooser(share, "Share Image"));
	}

	private void tryClose(FileOutputStream fo) {
		if (fo != null)
			try {
				fo.close();
			} catch (IOException e) {
				Logger.w(this.getClass(), e);
			}
	}

	/**
	 * Logs a Base64 SHA digest of each signing certificate of the named package; any exception is
	 * logged by its message only.
	 */
	public void generateHash() {
		PackageInfo info;
		try {
			info = getPackageManager().getPackageInfo("con.obtevia.ui", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md;
				md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (Exception e) {
			Log.d("robin", e.getMessage());
		}

	}

	/**
	 * Exceptions from showing a dialog, such as when its window is gone, are logged instead of
	 * thrown.
	 */
	public void tryShowDialog(ProgressDialog dialog) {
		try {
			dialog.show();
		} catch (Exception e) {
			Logger.d(getClass(), e);
		}
	}

	/**
	 * Same as tryShowDialog, for dismissing.
	 */
	public void tryDismissDialog(ProgressDialog dialog) {
		try {
			dialog.dismiss();
		} catch (Exception e) {
			Logger.d(getClass(), e);
		}
	}

	/**
	 * Shows a progress dialog, uploads a copy of the current bitmap, saves it with the canvas
	 * movie, then reports or retries in onPostExecute.
	 */
	public class ServerTask extends AsyncTask<Integer, Integer, Integer> {
		ProgressDialog pDialog = new ProgressDialog(FolderActivity.this);
		File mTmpFile;
		File mTmpFile2;
		/**
		 * Set in doInBackground and read in onPostExecute in place of the task's return value.
		 */
		int successFlag;

		@Override
		protected void onPostExecute(Integer result) {

			// 1 shows the confirmation toast and 0 takes the error path and may retry.
			if (successFlag != 0)

			{
				tryDismissDialog(pDialog);
				LayoutInflater inflater = LayoutInflater.from(FolderActivity.this);
				View imgV = inflater.inflate(getResources().getIdentifier("custom_toast", "layout", getPackageName()), null);

				Toast t = new Toast(FolderActivity.this);
				t.setView(imgV);
				t.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 130);
				t.setDuration(Toast.LENGTH_LONG);
				t.show();
			} else {
				tryDismissDialog(pDialog);
				Toast.makeText(FolderActivity.this, "Connection Error !!!", Toast.LENGTH_SHORT).show();
				// Trace from the start value 1: the first three failures raise it to 2, 3 and 4
				// and retry on their own, and the fourth makes it 5.
				mConnectionTriels++;
				if (mConnectionTriels != 5) {
					new ServerTask().execute();
				} else {
					// Reset to 0, so after this dialog five more failures are needed before it is
					// shown again.
					mConnectionTriels = 0;
					if (!FolderActivity.this.isFinishing()) {
						final int identifier = getResources().getIdentifier("Theme_Holo_Dialog", "style", getPackageName());
						ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(FolderActivity.this, identifier);
						new AlertDialog.Builder(contextThemeWrapper).setIcon(getResources().getIdentifier("icon_2", "drawable", getPackageName()))
								.setTitle("Doodle Club ..")
								.setMessage("You have a connection Error .. Are you sure you want to retry ? ")
								.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Yes starts a fresh task, which counts its own failure from the
								// current counter.
								new ServerTask().execute();
								dialog.cancel();
							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).show();

					}
				}
			}

		}

		@Override
		protected void onPreExecute() {

			pDialog.setTitle("ObteVia");
			pDialog.setIcon(getResources().getIdentifier("icon_2", "drawable", getPackageName()));
			pDialog.setMessage("Sharing Doodle");
			tryShowDialog(pDialog);
		}

		@Override
		protected Integer doInBackground(Integer... params) {

			boolean isUploadSuccess;
			Bitmap bmp = mFolderCurrentBitmap;
			// Works on a mutable copy so both the upload and the saved PNG use the same pixels.
			Bitmap exportBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
			// The player id comes from SharedFunctions, given the id that Home passed.
			String playerId = SharedFunctions.getPlayerId(FolderActivity.this, Home.sPassedPlayerId);

			isUploadSuccess = new S3Uploader().upload(playerId, Home.sDoodleId, exportBitmap);

			if (isUploadSuccess) {
				// The result stays 1 unless the local save below fails.
				successFlag = 1;
			} else
				successFlag = 0;
			try {

				// Save image to explicit dir
				File dir = new File(Constants.EXTERNAL_STORAGE_FOLDER_PICTURES);
				dir.mkdirs();
				Date d = new Date();
				// One Date serves both file names so they share a time stamp.
				File file = new File(dir, "export_" + d.getTime() + ".png");
				FileOutputStream fOut = new FileOutputStream(file);

				exportBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.close();
				// Save movie TEXT to explicit dir
				File moviesDir = new File(Constants.EXTERNAL_STORAGE_FOLDER_MOVIES);
				moviesDir.mkdir();
				// The shared stamp lets getMovieBy match "export_1234.png" to
				// "export_1234_movie.txt".
				File movieFile = new File(moviesDir, "export_" + d.getTime() + "_movie.txt");
				FileWriter fileWriter = new FileWriter(movieFile);
				DrawingMovie drawingMovie = SharedLayouts.mDrawingCanvasView.getDrawingMovie();
				fileWriter.write(drawingMovie.transferTo(moviesDir).toJSONStr());
				fileWriter.close();

				// When started from Unity, the activity returns a result and closes; otherwise it
				// opens the store profile and waits for its result.
				if (mIsLaunchedFromUnity) {
					Intent data = new Intent();
					FolderActivity.this.setResult(StoreActivity.RESULT_RETURN_TO_UNITY, data);
					FolderActivity.this.finish();
				} else {
					Intent intent = StoreActivity.getProfileIntent(FolderActivity.this);

					FolderActivity.this.startActivityForResult(intent, StoreActivity.REQUEST_STORE);
				}

			} catch (Exception e) {
				Logger.e(this, e);
				successFlag = 0;
			}

			// Returns null because onPostExecute reads successFlag instead.
			return null;
		}

	}

	/**
	 * Passes the result on and finishes when the store result asks for it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// StoreActivity first decides whether the result asks to close the app; only when it does
		// not is the result passed on.
		boolean isCloseAppRequested = StoreActivity.onCloseAppRequested(this, requestCode, resultCode, data);
		if (!isCloseAppRequested) {
			setResult(resultCode, data);
			// Finishes only when the result code contains RESULT_START_QUEST; other results keep
			// the folder open.
			if (StoreActivity.isContainsResult(resultCode, StoreActivity.RESULT_START_QUEST)) {
				finish();
			}
		}
	}
}
