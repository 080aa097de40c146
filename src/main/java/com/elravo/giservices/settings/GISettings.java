/*
 * Keeps the remote settings as one JSONObject. The constructor restores the last copy from the
 * encoded cache file through GIServices, typed getters read keys with a caller-supplied default,
 * and OnSettingsUpdated swaps in fresh settings and writes them back to the cache. Getters fall
 * back to the default, or to null for JSON results, when no settings exist, the key is absent or
 * conversion fails. offline starts true and turns false only after OnSettingsUpdated, even when
 * cached settings were loaded.
 */
package com.elravo.giservices.settings;

import com.elravo.giservices.GIServices;
import com.elravo.giservices.utils.GILogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GISettings {
	public GIServices service;
	
	public boolean offline;
	public JSONObject settings;
	
	public static String SETTINGS_CACHE = "gi.setts";
	public static String TRAF_FILENAME = "gi.traf";
	public static String PUBLIC_KEY = "";
	public static boolean USE_VALIDATION = false;
	public static boolean mDebugLogging = false;
	public static boolean TEST_VIDEOS = false;
	public static String TEST_VIDEOS_URL = "";

	public static int REMOTE_CONFIG_CACHE = 60;
	
	public GISettings(GIServices baseService) {
		service = baseService;
		offline = true;
		settings = null;
		loadCachedSettings();
	}
	
	/**
	 * Any failure, including a missing or unparsable file, is logged and leaves settings null, so
	 * every getter returns its fallback until OnSettingsUpdated runs.
	 */
	private void loadCachedSettings() {
		try {
			String encoded = service.LoadEncodedFile(SETTINGS_CACHE);
			settings = new JSONObject(encoded);
			GILogger.d("Loaded cached settings: "+encoded);
		}
		catch (Exception ex) {
			GILogger.e("Failed to load cached settings: "+ex.getMessage());
		}
	}
	
	private void saveCachedSettings() {
		service.SaveEncodedFile(SETTINGS_CACHE, settings.toString());
		GILogger.d("Saved cached settings: "+settings.toString());
	}
	
	public String GetSettingString(String name, String defVal) {
		if(settings!=null && settings.has(name)) {
			try {
				return settings.getString(name);
			}
			catch(Exception ex) {
				GILogger.e("GetSettingString: trying to get existing '"+name+"' with exception: "+ex.getMessage());				
				return defVal;
			}
		}
		return defVal;
	}
	
	public int GetSettingInt(String name, int defVal) {
		if(settings!=null && settings.has(name)) {
			try {
				// org.json coerces here, so a value stored as the string "5" returns 5, while a
				// non-numeric string throws and yields defVal.
				return settings.getInt(name);
			}
			catch(Exception ex) {
				GILogger.e("GetSettingInt: trying to get existing '"+name+"' with exception: "+ex.getMessage());				
				return defVal;
			}
		}
		return defVal;
	}
	
	public long GetSettingLong(String name, long defVal) {
		if(settings!=null && settings.has(name)) {
			try {
				return settings.getLong(name);
			}
			catch(Exception ex) {
				GILogger.e("GetSettingLong: trying to get existing '"+name+"' with exception: "+ex.getMessage());				
				return defVal;
			}
		}
		return defVal;
	}
		
	/**
	 * Returns the held object itself, so edits by the caller change what every getter sees. It is
	 * null while nothing has been loaded.
	 */
	public JSONObject GetSettingJSON() {
		try {
			return settings;
		}
		catch(Exception ex) {
			return null;
		}
	}
	
	/**
	 * Accepts the object either nested directly or encoded as a JSON string. For "a":"{\"x\":1}",
	 * getJSONObject throws and the string is then parsed into {"x":1}. If that parse also fails,
	 * the result is null.
	 */
	public JSONObject GetSettingJSON(String name) {
		if(settings!=null && settings.has(name)) {
			try {
				return settings.getJSONObject(name);
			}
			catch (JSONException ex) {
				GILogger.e("GetSettingJSON: trying to get '"+name+"' with exception: "+ex.getMessage());
				try {
					return new JSONObject(settings.getString(name));
				}
				catch (JSONException ex2) {
					GILogger.w("GetSettingJSON: trying to get '"+name+"', cannot process as string: "+ex2.getMessage());
					return null;
				}
			}
			catch(Exception ex) {
				GILogger.e("GetSettingJSON: trying to get '"+name+"' with exception: "+ex.getMessage());				
				return null;
			}
		}
		return null;
	}
	
	public JSONArray GetSettingJSONArray(String name) {
		if(settings!=null && settings.has(name)) {
			try {
				return settings.getJSONArray(name);
			}
			catch(Exception ex) {
				GILogger.e("GetSettingJSONArray: trying to get existing '"+name+"' with exception: "+ex.getMessage());				
				return null;
			}
		}
		return null;
	}

	public boolean IsOffline() {
		return offline;
	}
	
	public void OnSettingsUpdated(JSONObject newSettings) {
		settings = newSettings;
		offline = false;
		saveCachedSettings();
	}
}
