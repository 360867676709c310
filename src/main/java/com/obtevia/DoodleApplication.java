package com.obtevia;

import android.app.Application;

/**
 * The application object. Code without a context of its own reaches resources through single().
 */
public class DoodleApplication extends Application {

	private static DoodleApplication sInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}

	public static DoodleApplication single() {
		return sInstance;
	}
}
