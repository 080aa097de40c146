/*
 * Sends stats to Firebase Analytics through the FirebaseAnalytics instance for the context. Events
 * are logged under their full name with every parameter as a string in a Bundle, purchases as a
 * "purchase" event with item, price and currency, and a non-empty user id becomes the Firebase
 * user id. Flush is empty because the library batches and uploads on its own. The ad, video,
 * auction and download callbacks are empty, so this sender ignores those reports.
 */
package com.elravo.giservices.stats;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

/**
 * Stats sender to Firebase Analytics. The callbacks of the ad modules stay empty.
 */
public class FirebaseSender extends StatsSender {
    public FirebaseAnalytics analytics;

    public FirebaseSender(Context context) {
        super(Stats.SENDER_FIREBASE);
        analytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void SendEvent(String eventName, AdsEvent event) {
        // Every value is put as a string, so numbers arrive in Firebase as text, e.g. level 12 as
        // "12".
        Bundle params = new Bundle();
        for (Map.Entry<String, String> param : event.mParams.entrySet()) {
            params.putString(param.getKey(), param.getValue());
        }
        // Names and parameters are passed unchecked; Firebase applies its own limits on event
        // names and parameter counts and can drop events that break them.
        analytics.logEvent(eventName, params);
    }

    @Override
    public void OnInit(String bundleId, String version, int adsVersion, String userId, String registrationId) {
        // A null or empty id is skipped, so the last id that was set stays in place; the other
        // arguments are ignored.
        if (userId != null && !userId.isEmpty()) {
            analytics.setUserId(userId);
        }
    }

    @Override
    public void OnPurchase(String itemId, String price, String currency, String orderId, String receipt) {
        // Reached straight from Stats.RecordEventPurchase, past the filter; orderId and receipt
        // are unused, and price goes as text.
        Bundle params = new Bundle();
        params.putString("item_id", itemId);
        params.putString("price", price);
        params.putString("currency", currency);
        analytics.logEvent("purchase", params);
    }

    /**
     * Stats.OnPause calls this; there is nothing to push because Firebase uploads its own batches.
     */
    @Override
    public void Flush() {
    }

    /**
     * These callbacks do nothing; the Stats class calls none of them.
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
