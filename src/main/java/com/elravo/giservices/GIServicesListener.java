/*
 * Receives the install's campaign string and its conversion data, as a string map, once GIServices
 * has loaded them.
 */
package com.elravo.giservices;

import java.util.Map;

/**
 * The host's callback for the install's campaign and conversion data (GIServices.SetListener).
 */
public interface GIServicesListener {
    public void OnCampaignLoaded(String campaign);
    public void OnInstallConversionDataLoaded(Map<String, String> conversionData);
}
