/*
 * Wraps AsyncTask so that a progress dialog built by Utils is shown before the background work and
 * dismissed after it. Failures to show or dismiss are logged rather than thrown.
 */
package com.obtevia.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.obtevia.util.Logger;
import com.obtevia.util.Utils;

/**
 * An AsyncTask that shows a progress dialog from onPreExecute until onPostExecute.
 */
public abstract class DialogAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	private ProgressDialog mDialog;

	/**
	 * The dialog exists from construction, so setCancellableDialog can be called before execute.
	 */
	public DialogAsyncTask(Context context) {
		mDialog = Utils.getDoodleClubGenericProgerssDialog(context);
	}

	public DialogAsyncTask(Context context, int messageResId) {
		this(context);
		mDialog.setMessage(context.getString(messageResId));
	}

	public void setCancellableDialog(boolean isCancellable) {
		mDialog.setCancelable(isCancellable);
	}

	@Override
	protected void onPreExecute() {
		try {
			mDialog.show();
		} catch (Exception e) {
			Logger.d(getClass(), e);
		}
	}

	/**
	 * A subclass that overrides onPostExecute must call super, or the dialog stays on screen.
	 */
	@Override
	protected void onPostExecute(Result result) {
		try {
			mDialog.dismiss();
		} catch (Exception e) {
			Logger.d(getClass(), e);
		}
	}
}
