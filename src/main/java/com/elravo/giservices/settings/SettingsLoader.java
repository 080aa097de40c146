/*
 * Fetches the project's remote config over HTTP and passes it on. The whole object goes to
 * GISettings, each entry under "analytics" to GIServices.OnAnalyticsActive and each under
 * "integrations" to OnIntegrationActive; then GIServices and the caller's listener are told. The
 * loading, pending and loadingEnabled flags, guarded by this object's monitor, keep one request in
 * flight and hold back a load requested while loading is disabled until setLoadingEnabled(true)
 * runs it.
 */
package com.elravo.giservices.settings;

import com.elravo.giservices.GIServices;
import com.elravo.giservices.utils.GIHTTPHelper;
import com.elravo.giservices.utils.GIHTTPListener;
import com.elravo.giservices.utils.GILogger;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Loads the remote config from GI_SETTINGS_URL for the project, hands it to GISettings and
 * GIServices and switches on the senders ("analytics") and integrations ("integrations") it
 * names. The config is asked for unencoded.
 */
public class SettingsLoader implements GIHTTPListener {
    public GIServices services;
    public String projectId;
    public boolean loadingEnabled = true;
    /**
     * True from the request until OnSuccess or OnError clears it; a non-forced load made in that
     * span is dropped.
     */
    public boolean loading = false;
    /**
     * A flag, not a count: several loads refused while disabled add up to one later load.
     */
    public boolean pending = false;
    /**
     * Listener of the latest accepted load; the reply to an earlier request that a forced load
     * overtook also goes to it.
     */
    public GISettingsListener listener;

    public SettingsLoader(GIServices aServices, String aProjectId) {
        services = aServices;
        projectId = aProjectId;
    }

    /** force asks again even while a load is under way; a load while loading is disabled waits for it. */
    public void load(boolean force, GISettingsListener aListener) {
        // The flags are checked and changed under the lock, but the request is made outside it, so
        // the network call never holds the monitor.
        synchronized (this) {
            if (!loadingEnabled) {
                GILogger.d("Settings loading disabled, will load later");
                // aListener is not stored; the deferred load later reuses the listener of the
                // previous accepted load.
                pending = true;
                return;
            }
            if (loading && !force) {
                GILogger.d("Settings already loading");
                return;
            }
            loading = true;
            listener = aListener;
        }
        // projectId is appended as it is; the prefix must end in a query separator for "app=" to
        // form a parameter.
        String url = AdsSettings.GI_SETTINGS_URL + "app=" + projectId;
        GILogger.d("Loading settings: " + url);
        new GIHTTPHelper(url).MakeRequest(false, this);
    }

    public void setLoadingEnabled(boolean enabled) {
        boolean loadNow;
        synchronized (this) {
            loadingEnabled = enabled;
            // pending is cleared on every call, so disabling loading also drops a load that was
            // waiting.
            loadNow = enabled && pending;
            pending = false;
        }
        if (loadNow) {
            // Runs outside the lock; load takes the lock again and still refuses if a load is
            // under way.
            load(false, listener);
        }
    }

    @Override
    public void OnSuccess(String data) {
        try {
            JSONObject config = new JSONObject(data);
            // GISettings gets the new config before any sender or integration is switched on.
            services.GetSettings().OnSettingsUpdated(config);
            JSONObject analytics = config.optJSONObject("analytics");
            // A missing or non-object "analytics" gives a null iterator, and the loop does not
            // run.
            for (Iterator<String> keys = analytics != null ? analytics.keys() : null; keys != null && keys.hasNext(); ) {
                String key = keys.next();
                // Each sender is switched on in its own try, so one bad entry is logged and the
                // rest still run; getJSONObject throws when the value is not an object.
                try {
                    services.OnAnalyticsActive(key, analytics.getJSONObject(key));
                } catch (Exception ex) {
                    GILogger.e("Failed to activate analytics " + key + ": " + ex.getMessage());
                }
            }
            JSONObject integrations = config.optJSONObject("integrations");
            for (Iterator<String> keys = integrations != null ? integrations.keys() : null; keys != null && keys.hasNext(); ) {
                String key = keys.next();
                // optJSONObject passes null for a value that is not an object; an exception here
                // ends the loop and turns the whole load into an error, although GISettings
                // already holds the new config.
                services.OnIntegrationActive(key, integrations.optJSONObject(key));
            }
        } catch (Exception ex) {
            // A parse failure follows the same path as a network failure; the return skips the
            // success steps.
            OnError("Bad settings: " + ex.getMessage());
            return;
        }
        synchronized (this) {
            // Cleared only after every handler has run, so a non-forced load requested during them
            // is dropped.
            loading = false;
        }
        GILogger.d("Settings loaded");
        services.OnSettingsUpdated();
        // GIServices tells its own settings listener; one given only to this load is told here
        if (listener != null && listener != services.settingsListener) {
            listener.OnSettingsUpdated();
        }
    }

    @Override
    public void OnError(String error) {
        synchronized (this) {
            // Cleared before the callbacks, so a listener can start a new load from inside them.
            loading = false;
        }
        GILogger.e("Failed to load settings: " + error);
        services.OnSettingsFailed();
        if (listener != null && listener != services.settingsListener) {
            listener.OnSettingsFailed();
        }
    }
}
