package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the BugSense crash-report service, which is not here: a session start is only
 * logged.
 */
public class BugSenseHandler {

	public static void initAndStartSession(Context context, String apiKey) {
		Log.d("BugSenseHandler", "initAndStartSession: " + context);
	}
}
