/*
 * Sends stats to AWS Pinpoint through an analytics client built in the constructor, with
 * credentials from a Cognito identity pool, both in US_EAST_1. Events become Pinpoint events
 * carrying every parameter as a string attribute, purchases a "purchase" event with item, price
 * and currency, and a non-empty user id a global attribute on all later events. recordEvent keeps
 * events in the client until Flush calls submitEvents, which Stats does on pause. The ad, video,
 * auction and download callbacks are empty, so this sender ignores those reports.
 */
package com.elravo.giservices.stats;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.pinpoint.PinpointConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsClient;
import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsEvent;
import com.amazonaws.regions.Regions;

import java.util.Map;

/**
 * Stats sender to AWS Pinpoint: app is the Pinpoint app id, key the Cognito identity pool whose
 * credentials it sends with. The callbacks of the ad modules stay empty.
 */
public class AWSSender extends StatsSender {
    public PinpointManager manager;
    public AnalyticsClient client;

    /**
     * The region is fixed at US_EAST_1 for both the credentials and Pinpoint, so both ids have to
     * belong to that region.
     */
    public AWSSender(Context context, String app, String key) {
        super(Stats.SENDER_AWS);
        CognitoCachingCredentialsProvider credentials = new CognitoCachingCredentialsProvider(context, key, Regions.US_EAST_1);
        manager = new PinpointManager(new PinpointConfiguration(context, app, Regions.US_EAST_1, credentials));
        client = manager.getAnalyticsClient();
    }

    @Override
    public void SendEvent(String eventName, AdsEvent event) {
        // eventName is the full name the filter passed, e.g. "g_level_up"; the event's own
        // mEventName is not used.
        AnalyticsEvent analyticsEvent = client.createEvent(eventName);
        // Attributes are added in the order the parameters were added, since mParams is a
        // LinkedHashMap.
        for (Map.Entry<String, String> param : event.mParams.entrySet()) {
            analyticsEvent.addAttribute(param.getKey(), param.getValue());
        }
        client.recordEvent(analyticsEvent);
    }

    @Override
    public void OnInit(String bundleId, String version, int adsVersion, String userId, String registrationId) {
        // bundleId, version and registrationId are ignored; a null or empty id is skipped, so the
        // last id that was set stays as the global attribute.
        if (userId != null && !userId.isEmpty()) {
            client.addGlobalAttribute("user_id", userId);
        }
    }

    @Override
    public void OnPurchase(String itemId, String price, String currency, String orderId, String receipt) {
        // Called directly by Stats.RecordEventPurchase, not through the filter, so purchases reach
        // Pinpoint even when "purchase" is not in the filter; orderId and receipt are not sent.
        AnalyticsEvent analyticsEvent = client.createEvent("purchase");
        analyticsEvent.addAttribute("item_id", itemId);
        analyticsEvent.addAttribute("price", price);
        analyticsEvent.addAttribute("currency", currency);
        client.recordEvent(analyticsEvent);
    }

    @Override
    public void Flush() {
        // Stats.OnPause calls this, so events recorded since the last pause go out then.
        client.submitEvents();
    }

    /**
     * These callbacks do nothing; the Stats class calls none of them, and a body added here is
     * where such a report would go to Pinpoint.
     */
    @Override public void OnRequestVideo(String network, int ecpm, String itemId, String source) {}
    @Override public void OnRequestVideoFailed(String network, int ecpm, String error, String itemId, String source, String adNetworkError, String placement) {}
    @Override public void OnRequestVideoCompleted(String network, int ecpm, String auctionId, String itemId, String revenue, String currency) {}
    @Override public void OnVideoStarted(String network, int ecpm, String auctionId, String videoId, String revenue, String currency, String orderId, String placement) {}
    @Override public void OnVideoFinished(String network, int ecpm, String auctionId, String videoId, String revenue, boolean finished, boolean rewarded, String currency, String inviteOrderId, String receipt, String placement) {}
    @Override public void OnAuctionStarted(String adType, int adECPM, String network, String auctionId, String placement) {}
    @Override public void OnAuctionTimedout(String adType, int adECPM, String reason, String network, String auctionId) {}
    @Override public void OnAuctionFailed(String adType, int adECPM, String reason, String network, String auctionId) {}
    @Override public void OnAuctionCompleted(String adType, int adECPM, String network, String auctionId, String placement, String adNetwork, float requestTime) {}
    @Override public void OnBidderFailed(String adType, int adNetworkECPM, String network, String error, String auctionId) {}
    @Override public void OnPrerollPlayed(String network, int ecpm, String auctionId) {}
    @Override public void OnInsentiveShown(String network, int ecpm, String auctionId, String placement) {}
    @Override public void OnSlotOnScreen(String slotId, int ecpm, String adNetwork, String auctionId, String placement, boolean inFocus, boolean init, boolean released) {}
    @Override public void OnPause(int downloaded) {}
    @Override public void OnResume(int downloaded) {}
    @Override public void OnItemUsed(String itemId, int count, String source) {}
    @Override public void OnLogGIResult(int status, int version, int fileSize, int attempt, int platform, int id, int type) {}
    @Override public void OnImpressionConfirm(String network, int ecpm, String auctionId, String placement, String price, String currency, int totalImpressions) {}
}
