/*
 * Application subclass that keeps a static reference to itself and starts Flurry analytics when
 * the process starts.
 */
package com.evlevan.application;

import android.app.Application;

import com.flurry.android.FlurryAgent;

public class DrugSearchApplication extends Application {

	public static final String TAG = DrugSearchApplication.class
			.getSimpleName();

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		// configure Flurry
		FlurryAgent.init(this, "FLURRY_API_KEY");
	}


	private static DrugSearchApplication mInstance;

	/**
	 * Returns null until onCreate has run.
	 */
	public static synchronized DrugSearchApplication getInstance() {
		return mInstance;

	}
}
