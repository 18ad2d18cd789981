// Stand-in for the Flurry analytics SDK, which no registry here serves: a small replacement that
// keeps the session and, while event logging is on, writes each event of a session with its
// parameters to the log (tag FlurryAgent) instead of sending it.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static boolean logEvents = false;
	private static String session = null;

	public static void setLogEnabled(boolean enabled) {
		// Flurry's own diagnostics; this replacement has none.
	}

	public static void setLogEvents(boolean enabled) {
		logEvents = enabled;
	}

	public static void onStartSession(Context context, String apiKey) {
		session = apiKey;
		Log.i(TAG, "session started " + apiKey);
	}

	public static void onEndSession(Context context) {
		session = null;
		Log.i(TAG, "session ended");
	}

	public static void logEvent(String eventId) {
		logEvent(eventId, null);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		if (logEvents && session != null)
			Log.i(TAG, "event " + eventId + (parameters == null ? "" : " " + new TreeMap<String, String>(parameters)));
	}
}
