/*
 * Owns the list of stats senders and routes each event to all of them, each sender applying its
 * own filter. Senders are added through ActivateAWSSender or ActivateFirebaseSender, at most one
 * per id, and receive OnInit with package name, SDK version, user id and device id when added and
 * again whenever the user id changes. The Event* helpers build named events and pass them to
 * GIServices.RecordGameEvent; purchases and lifecycle calls go to every sender directly, without
 * filters. The list is locked on every change and iterated through a copy, so senders can be added
 * while events go out.
 */
package com.elravo.giservices.stats;

import android.content.Context;

import com.elravo.giservices.GIServices;
import com.elravo.giservices.utils.GILogger;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the stats senders and hands every event to each of them through its filter. The Event*
 * methods build the game's events and record them through GIServices.
 */
public class Stats {
    public static final String SENDER_AWS = "aws";
    public static final String SENDER_FIREBASE = "firebase";

    public GIServices services;
    /**
     * Guarded by its own monitor; every read goes through the copy that GetSenders makes.
     */
    public List<StatsSender> senders = new LinkedList<StatsSender>();
    /**
     * Starts empty, and both senders skip an empty id, so no user id is set until SetUserID gives
     * one.
     */
    public String userId = "";

    public Stats(GIServices aServices) {
        services = aServices;
    }

    public List<StatsSender> GetSenders() {
        synchronized (senders) {
            // The copy is taken under the lock, so iteration never sees a concurrent add or
            // remove; a sender added after the copy misses that event.
            return new LinkedList<StatsSender>(senders);
        }
    }

    public StatsSender GetSender(String id) {
        // Returns the first match; ids stay unique as long as senders are added through the
        // Activate methods.
        for (StatsSender sender : GetSenders()) {
            if (sender.GetID().equals(id)) {
                return sender;
            }
        }
        return null;
    }

    public void WithSender(StatsSender sender) {
        synchronized (senders) {
            senders.add(sender);
        }
        // OnInit runs after the sender is in the list and outside the lock, so another thread can
        // hand it an event before its init.
        initSender(sender);
    }

    private void initSender(StatsSender sender) {
        Context context = services.GetContext();
        // adsVersion is always 0, the SDK version is trimmed, and the device id goes into the
        // registrationId slot.
        sender.OnInit(context.getPackageName(), services.GetSDKVersion().trim(), 0, userId, services.GetUser().GetDeviceID());
    }

    /** Adds the AWS sender once; force replaces one that is already there. */
    public void ActivateAWSSender(Context context, String app, String key, boolean force) {
        // With no sender yet, removeSender(null) finds nothing and a new one is added; a second
        // call without force logs and returns, while with force the old sender is removed and the
        // new one goes to the end of the list.
        StatsSender old = GetSender(SENDER_AWS);
        if (old != null && !force) {
            GILogger.d("AWS sender already active");
            return;
        }
        removeSender(old);
        StatsSender sender = new AWSSender(context, app, key);
        // The filter is in place before WithSender, so the sender's first event already passes
        // through it.
        sender.CreateFilter(services, SENDER_AWS);
        WithSender(sender);
    }

    /** Adds the Firebase sender once; force replaces one that is already there. */
    public void ActivateFirebaseSender(boolean force) {
        StatsSender old = GetSender(SENDER_FIREBASE);
        if (old != null && !force) {
            GILogger.d("Firebase sender already active");
            return;
        }
        removeSender(old);
        StatsSender sender = new FirebaseSender(services.GetContext());
        sender.CreateFilter(services, SENDER_FIREBASE);
        WithSender(sender);
    }

    private void removeSender(StatsSender sender) {
        synchronized (senders) {
            senders.remove(sender);
        }
    }

    public void SetUserID(String id) {
        // userId is set before the senders are re-initialised, so each one gets the new id; an
        // empty id is skipped by both senders, which keep the old one.
        userId = id;
        for (StatsSender sender : GetSenders()) {
            initSender(sender);
        }
    }

    /** Events recorded before the settings load wait in GIServices and come back through SendQueued. */
    public void SendEvent(AdsEvent event) {
        // When GIServices is not inited, the event is neither sent nor queued here.
        if (!services.IsInited()) {
            return;
        }
        SendQueued(event);
    }

    public void SendEventEarly(AdsEvent event) {
        // Only logs; nothing is sent.
        GILogger.d("Event before settings: " + event.GetFullName());
    }

    public void SendQueued(AdsEvent event) {
        for (StatsSender sender : GetSenders()) {
            // Every sender gets the same full name, and each sender's filter decides whether to
            // send it.
            sender.SendEventFiltered(event.GetFullName(), event);
        }
    }

    public void OnSettingsUpdated() {
        for (StatsSender sender : GetSenders()) {
            sender.OnSettingsUpdated();
        }
    }

    public void OnCreate() {
        GILogger.d("Stats created with senders: " + GetSenders().size());
    }

    public void OnResume() {
        GILogger.d("Stats resumed");
    }

    public void OnPause() {
        GILogger.d("Stats paused");
        // On pause every sender flushes, e.g. the AWS client submits the events it has recorded.
        for (StatsSender sender : GetSenders()) {
            sender.Flush();
        }
    }

    public void RecordEventPurchase(String product, String price, String currencyCode, String receipt) {
        for (StatsSender sender : GetSenders()) {
            // orderId is always empty, and the filters are bypassed.
            sender.OnPurchase(product, price, currencyCode, "", receipt);
        }
    }

    private void record(AdsEvent event) {
        // Event* calls go through GIServices, which gives each event its prefix, and reach the
        // senders only through it.
        services.RecordGameEvent(event);
    }

    public void EventGameStarted() {
        record(new AdsEvent("game_started"));
    }

    public void EventLevelUp(int level) {
        record(new AdsEvent("level_up").AddParam("level", String.valueOf(level)));
    }

    public void EventPurchase(String productName, String productId, String price, String currency) {
        record(new AdsEvent("purchase").AddParam("product_name", productName).AddParam("product_id", productId)
                .AddParam("price", price).AddParam("currency", currency));
    }

    public void EventTutorialStart() {
        record(new AdsEvent("tutorial_start"));
    }

    public void EventTutorialFinish() {
        record(new AdsEvent("tutorial_finish"));
    }

    public void EventIntro(String introId) {
        record(new AdsEvent("intro").AddParam("intro_id", introId));
    }

    public void EventBankWindowWithType(String slot, String type) {
        record(new AdsEvent("bank_window").AddParam("slot", slot).AddParam("type", type));
    }

    public void EventDbProfileCreated() {
        record(new AdsEvent("db_profile_created"));
    }

    public void EventNoResource(String resourceName, int amount, boolean method) {
        // Numbers and booleans go as their string form, e.g. amount 5 becomes "5" and method true
        // becomes "true".
        record(new AdsEvent("no_resource").AddParam("resource", resourceName).AddParam("amount", String.valueOf(amount))
                .AddParam("method", String.valueOf(method)));
    }

    public void EventStartLoading() {
        record(new AdsEvent("start_loading"));
    }

    public void EventFinishLoading() {
        record(new AdsEvent("finish_loading"));
    }
}
