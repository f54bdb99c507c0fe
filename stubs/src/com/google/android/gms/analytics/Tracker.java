package com.google.android.gms.analytics;

import java.util.Map;

/**
 * A stand-in for Google Analytics that sends nothing: it has only the members the app calls.
 */
public class Tracker {
	private String screenName;

	/**
	 * The name is only stored and never added to sent hits, unlike the library's tracker.
	 */
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/**
	 * Sends nothing.
	 */
	public void send(Map<String, String> hit) {
	}
}
