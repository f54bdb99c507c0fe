package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * A stand-in for Google Analytics that sends nothing: it has only the members the app calls.
 */
public class HitBuilders {

	public static class AppViewBuilder {
		/**
		 * Gives an empty map, whereas the library's builder fills in the hit's fields.
		 */
		public Map<String, String> build() {
			return new HashMap<String, String>();
		}
	}
}
