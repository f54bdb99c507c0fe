/*
 * Initializes AppUtils with the application before any activity runs. Keeps the analytics flag in
 * the preferences that AppUtils provides, and creates one shared Tracker lazily.
 */
package com.drasalio.lehrerapp;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;
import com.drasalio.lehrerapp.util.AppUtils;

/**
 * Keeps the application context for AppUtils and holds the analytics tracker and the user's
 * choice to allow analytics (in the default preferences, allowed until denied).
 */
public class App extends Application {
	private Tracker tracker;

	@Override
	public void onCreate() {
		super.onCreate();
		AppUtils.initialize(this);
	}

	public static boolean isAnalyticsEnabled() {
		return AppUtils.getPreferences().getBoolean("analytics_enabled", true);
	}

	public void setAnalyticsEnabled(boolean enabled) {
		// commit writes the value before returning, so isAnalyticsEnabled reads the new choice at
		// once.
		AppUtils.getPreferencesEditor().putBoolean("analytics_enabled", enabled).commit();
	}

	/**
	 * Synchronized, so two threads asking at the same moment still get the same Tracker.
	 */
	public synchronized Tracker getTracker() {
		if (tracker == null)
			tracker = new Tracker();
		return tracker;
	}
}
