package com.obtevia;

import android.app.Activity;
import android.widget.Toast;

import com.obtevia.util.ExternalStorageStatus;
import com.obtevia.util.Logger;
import com.obtevia.util.Utils;

/**
 * Base of the screens that need external storage and use managed dialogs.
 */
public class BaseActivity extends Activity {

	/**
	 * Returns whether external storage can be written. When it can't, its message is shown.
	 */
	protected boolean checkStorageState() {
		ExternalStorageStatus status = Utils.getExternalStoragetatus(this);
		if (!status.isRwAvailable()) {
			Toast.makeText(this, status.getMessage(), Toast.LENGTH_LONG).show();
		}
		return status.isRwAvailable();
	}

	/**
	 * Showing or dismissing can throw once the activity window is gone, or when the dialog was
	 * never shown. The exception is logged instead of propagated.
	 */
	@SuppressWarnings("deprecation")
	public void tryShowDialog(int id) {
		try {
			showDialog(id);
		} catch (Exception e) {
			Logger.d(getClass(), e);
		}
	}

	@SuppressWarnings("deprecation")
	public void tryDismissDialog(int id) {
		try {
			dismissDialog(id);
		} catch (Exception e) {
			Logger.d(getClass(), e);
		}
	}
}
