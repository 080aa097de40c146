/*
 * Declares the callbacks a services module implements: it receives ad events, connectivity,
 * session and settings notices, user attribute setters, bonus and incentive payloads, and the host
 * Activity's resume, pause and result calls.
 */
package com.elravo.giservices;

import android.app.Activity;
import android.content.Intent;

import com.elravo.giservices.stats.AdsEvent;

import org.json.JSONObject;

public interface GIService {
	public void IncomingEvent(AdsEvent event);
	public void OnInternetAvailable();
	public void OnNewSession();
	public void OnSettingsUpdated();
	public void OnSettingsFailed();
	public void OnUserUpdated();
	public void OnPrerollEnabled(String creative);
	public void LoadingEnabled(boolean enabled);
	public void OnIncomingBonus(String bonusString, String bonusId);
	public void OnInsentive(JSONObject incentive);
	public void SetUserID(String userId);
	public void SetAFID(String afid);
	public void SetUserIap(boolean value);
	public void SetUserOrganic(boolean value);
	public void SetDaysSinceInstall(int value);
	public void SetUserCountry(String country);
	public void OnIntegrationActive(String mediator, JSONObject creative);
	public void OnResume(Activity context);
	public void OnPause(Activity context);
	/**
	 * Carries the arguments of Activity.onActivityResult unchanged, so an implementation can match
	 * requestCode against its own request codes.
	 */
	public void OnActivityResult(int requestCode, int resultCode, Intent data);
}
