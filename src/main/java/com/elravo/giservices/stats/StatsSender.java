/*
 * Defines a base for statistics senders, where each subclass implements one callback per ad,
 * auction, purchase and lifecycle event, plus a generic SendEvent and Flush. A sender may hold a
 * StatsFilter: SendEventFiltered routes events through it when present and straight to SendEvent
 * otherwise. CreateFilter builds that filter from server settings under a given name, falling back
 * to the bundled gigs/<name>.json file. OnSettingsUpdated later resets the existing filter and
 * reapplies server settings to it, reading them through the services reference that CreateFilter
 * stores.
 */
package com.elravo.giservices.stats;

import com.elravo.giservices.GIServices;
import com.elravo.giservices.utils.GILogger;

import org.json.JSONObject;

public abstract class StatsSender {
    /**
     * Identifier given at construction and returned by GetID.
     */
    public String senderId;
    /**
     * Optional; while null, SendEventFiltered bypasses filtering entirely.
     */
    public StatsFilter filter;
    /**
     * Set only by CreateFilter; OnSettingsUpdated reads settings through it.
     */
    public GIServices services;

    /**
     * Delivers one event without filtering; SendEventFiltered calls it directly when no filter is
     * set.
     */
    public abstract void SendEvent(String eventName, AdsEvent event);
    public abstract void OnInit(String bundleId, String version, int adsVersion, String userId, String registrationId);
    public abstract void OnRequestVideo(String network, int ecpm, String itemId, String source);
    public abstract void OnRequestVideoFailed(String network, int ecpm, String error, String itemId, String source, String adNetworkError, String placement);
    public abstract void OnRequestVideoCompleted(String network, int ecpm, String auctionId, String itemId, String revenue, String currency);
    public abstract void OnVideoStarted(String network, int ecpm, String auctionId, String videoId, String revenue, String currency, String orderId, String placement);
    public abstract void OnVideoFinished(String network, int ecpm, String auctionId, String videoId, String revenue, boolean finished, boolean rewarded, String currency, String inviteOrderId, String receipt, String placement);
    public abstract void OnAuctionStarted(String adType, int adECPM, String network, String auctionId, String placement);
    public abstract void OnAuctionTimedout(String adType, int adECPM, String reason, String network, String auctionId);
    public abstract void OnAuctionFailed(String adType, int adECPM, String reason, String network, String auctionId);
    public abstract void OnAuctionCompleted(String adType, int adECPM, String network, String auctionId, String placement, String adNetwork, float requestTime);
    public abstract void OnBidderFailed(String adType, int adNetworkECPM, String network, String error, String auctionId);
    public abstract void OnPrerollPlayed(String network, int ecpm, String auctionId);
    public abstract void OnInsentiveShown(String network, int ecpm, String auctionId, String placement);
    public abstract void OnPurchase(String itemId, String price, String currency, String orderId, String receipt);
    public abstract void OnSlotOnScreen(String slotId, int ecpm, String adNetwork, String auctionId, String placement, boolean inFocus, boolean init, boolean released);
    public abstract void OnPause(int downloaded);
    public abstract void OnResume(int downloaded);
    public abstract void OnItemUsed(String itemId, int count, String source);
    public abstract void OnLogGIResult(int status, int version, int fileSize, int attempt, int platform, int id, int type);
    public abstract void OnImpressionConfirm(String network, int ecpm, String auctionId, String placement, String price, String currency, int totalImpressions);

    public abstract void Flush();

    public StatsSender(String id)
    {
        senderId = id;
    }

    /**
     * With a filter set, the event is handed to FilterEvent and not passed to SendEvent here, so
     * the filter decides what happens to it.
     */
    public void SendEventFiltered(String eventName, AdsEvent event)
    {
        if(filter != null) {
            filter.FilterEvent(eventName, event);
        } else {
            SendEvent(eventName, event);
        }
    }

    /**
     * Server settings win over the bundled file. Any exception while reading settings, parsing the
     * bundled JSON or constructing the filter is logged, and the current filter stays unchanged.
     */
    public void CreateFilter(GIServices srv, String name) {
        services = srv;

        // The bundled file is loaded on every call, but it is parsed only on the fallback path
        // below.
        String bundledSettings = services.LoadFile("gigs/" + name + ".json");

        try {
            JSONObject serverSettings = services.GetSettings().GetSettingJSON(name);

            // Starts as the server object so that the null check decides the source; for example,
            // with no server entry for name, baseSettings is replaced by the parsed bundled file.
            JSONObject baseSettings = serverSettings;

            if(serverSettings != null) {
                GILogger.d("Using for filter " + name + " server-side config");
            } else {
                GILogger.d("Using for filter " + name + " client-side config");
                // The bundled file is read only when the server gives no config
                baseSettings = new JSONObject(bundledSettings);
            }

            // The new filter receives this sender and the chosen settings, and it replaces any
            // earlier filter.
            SetFilter(new StatsFilter(this, name, baseSettings));
        } catch (Exception e) {
            GILogger.d("Failed to create filter: " + e.getMessage());
        }
    }

    public void SetFilter(StatsFilter flt)
    {
        filter = flt;
    }

    public StatsFilter GetFilter()
    {
        return filter;
    }

    public String GetID()
    {
        return  senderId;
    }

    /**
     * Only an existing filter is refreshed, and only when the server now has settings under that
     * filter's name. Reset runs before ApplySettings so that values from the earlier settings do
     * not carry over. Exceptions, including a null services reference when the filter was set
     * through SetFilter alone, are swallowed without logging.
     */
    public void OnSettingsUpdated() {
        try {
            if (filter != null) {
                JSONObject baseSettings = services.GetSettings().GetSettingJSON(filter.filterName);
                if (baseSettings != null) {
                    filter.Reset();
                    filter.ApplySettings(baseSettings);
                    GILogger.d("Updated filter from server-side settings");
                }
            }
        }catch(Exception ex) {

        }

    }
}
