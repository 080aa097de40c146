/*
 * Called on the background thread started by requestAdvertisingId.
 */
package com.eltenix.core.utils;

/**
 * Receives the advertising id once DeviceUtils.requestAdvertisingId has it.
 */
public interface AdvertisingIdListener {
    void onAdvertisingId(String advertisingId, boolean isLimitAdTrackingEnabled);
}
