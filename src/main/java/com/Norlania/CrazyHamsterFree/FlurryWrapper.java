/*
 * Sends gameplay and purchase analytics events to Flurry through static helpers, and echoes each
 * one to the verbose Android log under one tag. Each logger turns a FlurryEvents constant into an
 * index into EVENT_NAMES, builds a string parameter map and passes the base name plus the map to
 * FlurryAgent. The longer name that includes the values is used only for the log line.
 * startSession and endSession bracket an analytics session around a Context. init must run before
 * logLanguageSelection, because that method reads and writes the preferences init loads.
 */
package com.Norlania.CrazyHamsterFree;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class FlurryWrapper {
	
	private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
	
	private static SharedPreferences m_prefs;
	private static final String PREF_NAME_LANGUAGE_SELECTED = "flurry_language_selected";
	
	private static HashMap<String, Integer>	eventsCache;
	
	private static final String	FLURRY_LOG_TAG = "CHFlurry";
	
	/**
	 * Ordinals index EVENT_NAMES, so the array entries must stay in the same order as these
	 * constants; the two Ad-Free constants share one name, so the array has one entry fewer than
	 * the enum.
	 */
	public enum FlurryEvents {
		EVENT_LANGUAGE_SELECTED,
		EVENT_SOUND_SELECTED,
		EVENT_LEVEL_STARTED,
		EVENT_GAME_OVER,
		EVENT_TAPJOY_OFFERWALL_VISITED,
		EVENT_UNLOCK_ALL_LEVELS_PURCHASED,
		EVENT_ADFREE_MAIN_MENU_SELECTED,
		EVENT_ADFREE_UPSALE_SELECTED;
	}
	
	private static final String[] EVENT_NAMES = new String[] {
		"Language selected",
		"Startup sound selection",
		"Level started",
		"Game over",
		"Tapjoy Offerwall visited",
		"Unlock all levels purchased",
		"Ad-Free button selected"
	};
	
	public static void init()
	{
		// Loads the activity-private preferences of Game.mInstance; until this runs, m_prefs is
		// null and logLanguageSelection throws a NullPointerException.
		m_prefs = Game.mInstance.getPreferences(Context.MODE_PRIVATE);
	}
	
	public static void startSession(Context cntxt)
	{
		// Flurry's own logging follows the game's debug flag, while event logging is always
		// switched on.
		FlurryAgent.setLogEnabled(Game.CH_DEBUG);
		FlurryAgent.setLogEvents(true);
		FlurryAgent.onStartSession(cntxt, FLURRY_API_KEY);
        debug("startSession");
	}
	
	public static void endSession(Context cntxt)
	{
		  FlurryAgent.onEndSession(cntxt);
		  debug("endSession");
	}
	
	public static void logLanguageSelection(String lng)
	{
		int		eventType = FlurryWrapper.FlurryEvents.EVENT_LANGUAGE_SELECTED.ordinal();
		
		debug("[log attempt] " + EVENT_NAMES[eventType] + ", lang: " + lng);
		
		// Previously logged language selection:
		String	lang = m_prefs.getString(PREF_NAME_LANGUAGE_SELECTED, "");
		
		// Specifically prevent logging same language selections.
		if(!lang.equals(lng))
		{
			// An empty stored default means the first selection is sent; after that only a change
			// is sent, e.g. stored "en" then "en" again sends nothing, then "de" sends once.
			String eventName = EVENT_NAMES[eventType] + ": " + lng;

			debug("[event sent] " + eventName);

			// Persists current language selection:
			SharedPreferences.Editor editor = m_prefs.edit();
			// The new language is saved before the event goes out, so a repeat call sends nothing
			// even if delivery fails; commit writes synchronously on the calling thread.
			editor.putString(PREF_NAME_LANGUAGE_SELECTED, lng);
			editor.commit();

			HashMap<String, String> event_params	= new HashMap<String, String>();
			event_params.put("name", String.valueOf(lng));

			// Language name is sent as an event parameter.
			FlurryAgent.logEvent(EVENT_NAMES[eventType], event_params);
		}
	}
	
	public static void logSoundSelection(boolean enabled)
	{
		int		eventType = FlurryWrapper.FlurryEvents.EVENT_SOUND_SELECTED.ordinal();
		
		// Sent on every call with no de-duplication, with the choice as the "option" parameter.
		String	s = (enabled ? "enabled" : "disabled");
		String	eventName = EVENT_NAMES[eventType] + ": " + s;
		
		debug("[event sent] " + eventName);
		
		HashMap<String, String> event_params	= new HashMap<String, String>();
		event_params.put("option", s);
		
		FlurryAgent.logEvent(EVENT_NAMES[eventType], event_params);	
	}

	public static void logLevelStart(int level, int lives)
	{
		int		eventType = FlurryWrapper.FlurryEvents.EVENT_LEVEL_STARTED.ordinal();
		String	eventName = EVENT_NAMES[eventType] + ": level " + level + ", lives: " + lives;
		
		debug("[event sent] " + eventName);
		
		HashMap<String, String> event_params	= new HashMap<String, String>();
		// Level and lives go as text, since the parameter map holds only strings.
		event_params.put("level", String.valueOf(level));
		event_params.put("lives", String.valueOf(lives));
		
		FlurryAgent.logEvent(EVENT_NAMES[eventType], event_params);
	}
	
	public static void logGameOver(int level, int score)
	{
		int		eventType = FlurryWrapper.FlurryEvents.EVENT_GAME_OVER.ordinal();
		String	eventName = EVENT_NAMES[eventType] + ": level " + level + ", score: " + score;
		
		debug("[event sent] " + eventName);
		
		HashMap<String, String> event_params	= new HashMap<String, String>();
		event_params.put("level", String.valueOf(level));
		event_params.put("score", String.valueOf(score));
		
		FlurryAgent.logEvent(EVENT_NAMES[eventType], event_params);
	}
	
	// Generic events logger which needs no additional parameters, just a proper ID.
	public static void logEvent(int eventID)
	{
		// Ordinals 4 and 5 send their name with no parameters, while 6 and 7 add a "from"
		// parameter; any other ID, including those with their own loggers, is dropped without a
		// log line.
		if(eventID == FlurryEvents.EVENT_TAPJOY_OFFERWALL_VISITED.ordinal()
				|| eventID == FlurryEvents.EVENT_UNLOCK_ALL_LEVELS_PURCHASED.ordinal())
		{
			debug("[event sent] " + EVENT_NAMES[eventID]);
			FlurryAgent.logEvent(EVENT_NAMES[eventID]);
		}
		else if(eventID == FlurryEvents.EVENT_ADFREE_MAIN_MENU_SELECTED.ordinal())
		{
			String	from = "Main Menu";
			
			String	eventName = EVENT_NAMES[eventID] +  ": " + from;
			
			debug("[event sent] " + eventName);
			
			HashMap<String, String> event_params	= new HashMap<String, String>();
			event_params.put("from", from);
			
			FlurryAgent.logEvent(EVENT_NAMES[eventID], event_params);
		}
		else if(eventID == FlurryEvents.EVENT_ADFREE_UPSALE_SELECTED.ordinal())
		{
			// Both Ad-Free events share the same event name.
			String	from = "Upsale Screen";
			
			// UPSALE has ordinal 7 and EVENT_NAMES has indexes 0 to 6, so 7 - 1 = 6 picks "Ad-Free
			// button selected"; only the "from" value tells the two events apart.
			String	eventName = EVENT_NAMES[eventID -  1] +  ": " + from;
			
			debug("[event sent] " + eventName);
			
			HashMap<String, String> event_params	= new HashMap<String, String>();
			event_params.put("from", from);
			
			FlurryAgent.logEvent(EVENT_NAMES[eventID - 1], event_params);
		}
	}

	private static void debug(String text)
	{
		Log.v(FLURRY_LOG_TAG, text);
	}
}
