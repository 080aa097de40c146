/*
 * Holds per-device user state: the device id fetched from the owning GIServices at construction,
 * advertising and attribution ids, a server-reported country and organic flag, and two maps of
 * custom int and string properties. Typed setters such as SetUserIap write their field and then
 * the same value into a map under a fixed g_ key, with booleans stored as 1 or 0. Every map write
 * calls back into GIServices.OnUserUpdated. The id and server-data setters only change fields and
 * notify nothing.
 */
package com.elravo.giservices;

import java.util.HashMap;
import java.util.Map;

public class User {
	public static final String PROPERTY_USER_ID = "g_user_id";
	public static final String PROPERTY_IS_PAYING = "g_is_paying";
	public static final String PROPERTY_IS_ORGANIC = "g_is_organic";
	public static final String PROPERTY_DAYS_SINCE_INSTALL = "g_days_since_install";
	public static final String PROPERTY_COUNTRY = "g_country";
	public static final String PROPERTY_SUBSCRIBTIONS = "g_subscription";
	public static final String PROPERTY_SESSION_NUM = "g_session_num";
	public static final String PROPERTY_USER_LEVEL = "g_user_level";
	public static final String PROPERTY_DAYS_SINCE_PAYMENT = "g_days_since_pay";
	public static final String PROPERTY_BIG_IAP = "g_big_iap";
	
	public String deviceId;
	public String advid = "";
	public String afid = "";
	
	/**
	 * Stays null until SetServerData runs, unlike the client-side fields below, which start with
	 * defaults.
	 */
	public String serverCountry;
	public boolean serverOrganic;
	
	public String userId = "";
	public boolean userIap = false;
	public boolean userOrganic = true;
	public int daysSinceInstall = 0;
	public String userCountry = "";
	
	public GIServices service;
	
	/**
	 * Putting an existing name overwrites its value. Each map is returned by reference from its
	 * getter, so changes made through the returned map skip OnUserUpdated.
	 */
	public Map<String, Integer> customIntProperties = new HashMap<String, Integer>();
	public Map<String, String> customStringProperties = new HashMap<String, String>();
	
	/**
	 * baseService is dereferenced at once to read the device id, so it must not be null.
	 */
	public User(GIServices baseService) {
		deviceId = baseService.CreateOrLoadDevID();
		service = baseService;
	}
	
	public String GetDeviceID() {
		return deviceId;
	}
	
	public void SetCustomProperty(String name, int value) {
		customIntProperties.put(name, value);
		service.OnUserUpdated();
	}
	
	public void SetCustomProperty(String name, String value) {
		customStringProperties.put(name, value);
		service.OnUserUpdated();
	}
	
	public Map<String, Integer> GetProperties() {
		return customIntProperties;
	}
	
	public Map<String, String> GetStringProperties() {
		return customStringProperties;
	}
	
	/**
	 * Absence maps to 0, so callers cannot tell a stored 0 from a missing name: after
	 * SetUserIap(false), g_is_paying reads 0, the same as before any call.
	 */
	public int GetCustomPropertyInt(String name) {
		Integer val = customIntProperties.get(name);
		if(val==null) return 0;
		else return val;
	}
	
	public String GetCustomPropertyString(String name) {
		String val = customStringProperties.get(name);
		if(val==null) return "";
		else return val;
	}
	
	public void SetADVID(String adv) {
		advid = adv;
	}

	public String GetADVID() {
		return advid;
	}
	
	public void SetAFID(String af) {
		afid = af;
	}

	public String GetAFID() {
		return afid;
	}
			
	public void SetServerData(String country, boolean organic) {
		serverCountry = country;
		serverOrganic = organic;
	}
	
	public String GetServerCountry() {
		return serverCountry;
	}
	
	public boolean GetServerOrganic() {
		return serverOrganic;
	}
	
	public String GetUserID() {
		return userId;
	}
	
	/**
	 * The id goes into the string map, so GetCustomPropertyString(PROPERTY_USER_ID) returns it
	 * while GetCustomPropertyInt for that name returns 0.
	 */
	public void SetUserID(String id) {
		userId = id;
		SetCustomProperty(PROPERTY_USER_ID, id);
	}
	
	public void SetUserIap(boolean value) {
		userIap = value;
		SetCustomProperty(PROPERTY_IS_PAYING, value?1:0);
	}
	
	public void SetUserOrganic(boolean value) {
		userOrganic = value;
		SetCustomProperty(PROPERTY_IS_ORGANIC, value?1:0);
	}
	
	public void SetDaysSinceInstall(int days) {
		daysSinceInstall = days;
		SetCustomProperty(PROPERTY_DAYS_SINCE_INSTALL, days);
	}
	
	public void SetUserCountry(String country) {
		userCountry = country;
		SetCustomProperty(PROPERTY_COUNTRY, country);
	}
	
	public void SetSessionNum(int session) {
		SetCustomProperty(PROPERTY_SESSION_NUM, session);
	}
	
	public void SetUserLevel(int level) {
		SetCustomProperty(PROPERTY_USER_LEVEL, level);
	}
	
	public void SetDaysSincePayment(int days) {
		SetCustomProperty(PROPERTY_DAYS_SINCE_PAYMENT, days);
	}
	
	public void SetBigIap(boolean paying) {
		SetCustomProperty(PROPERTY_BIG_IAP, paying?1:0);
	}
	
	public void SetSubscription(boolean subscribed) {
		SetCustomProperty(PROPERTY_SUBSCRIBTIONS, subscribed?1:0);
	}
}
