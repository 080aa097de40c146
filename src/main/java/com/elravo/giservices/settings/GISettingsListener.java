/*
 * At the end of each settings load one of these is called: updated on success, failed on a network
 * error or a bad response.
 */
package com.elravo.giservices.settings;

/**
 * Told when the remote settings have loaded or failed to load.
 */
public interface GISettingsListener {
    public void OnSettingsUpdated();
    public void OnSettingsFailed();
}
