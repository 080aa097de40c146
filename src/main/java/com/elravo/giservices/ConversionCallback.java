/*
 * Handles the reply to a conversion upload. On success it stores the caller's hash under
 * "conversion_hash" in the GIServices settings, marking that data as sent; on error it only logs
 * and leaves the stored hash as it was.
 */
package com.elravo.giservices;

import com.elravo.giservices.utils.GIHTTPListener;
import com.elravo.giservices.utils.GILogger;

/**
 * Answer of a conversion report: on success the hash of the sent data is stored, so the same
 * conversion is not sent again.
 */
public class ConversionCallback implements GIHTTPListener {
    public GIServices services;
    public long hash;

    public ConversionCallback(GIServices aServices, long aHash) {
        services = aServices;
        hash = aHash;
    }

    @Override
    public void OnSuccess(String data) {
        GILogger.d("Conversion sent: " + data);
        services.SetSetting("conversion_hash", hash);
    }

    @Override
    public void OnError(String error) {
        GILogger.e("Failed to send conversion: " + error);
    }
}
