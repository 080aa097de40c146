/*
 * Handles the reply to an ADVID upload. On success it stores the caller's hash under "advid_hash"
 * in the GIServices settings, so that ADVID counts as sent; on error it only logs and leaves the
 * stored hash unchanged.
 */
package com.elravo.giservices;

import com.elravo.giservices.utils.GIHTTPListener;
import com.elravo.giservices.utils.GILogger;

/**
 * Answer of an ADVID report: on success the hash of the sent ADVID is stored, so it is no longer
 * pending.
 */
public class ADVIDCallback implements GIHTTPListener {
    public GIServices services;
    /**
     * Hash of the ADVID that was sent, computed by the caller.
     */
    public long hash;

    public ADVIDCallback(GIServices aServices, long aHash) {
        services = aServices;
        hash = aHash;
    }

    @Override
    public void OnSuccess(String data) {
        GILogger.d("ADVID sent: " + data);
        services.SetSetting("advid_hash", hash);
    }

    @Override
    public void OnError(String error) {
        GILogger.e("Failed to send ADVID: " + error);
    }
}
