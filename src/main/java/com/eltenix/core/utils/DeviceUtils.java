/*
 * Static helpers that read device and clock facts for metrics; each call reads the value again and
 * keeps no state. Only requestAdvertisingId is asynchronous, and it starts a new thread on each
 * call.
 */
package com.eltenix.core.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.eltenix.core.utils.log.CoreLog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.TimeZone;

/**
 * Device facts for the SDK's metrics.
 */
public final class DeviceUtils {

    /**
     * Seconds since the epoch.
     */
    public static long getCurrentUnixTime() {
        // Integer division drops the milliseconds, so 1999 ms gives 1.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * The lookup blocks, so it runs on its own thread; the listener is called only when it succeeds.
     */
    public static void requestAdvertisingId(final Context context, final AdvertisingIdListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    // The listener runs on this background thread, so it must move to the main
                    // thread itself for any UI work.
                    listener.onAdvertisingId(info.getId(), info.isLimitAdTrackingEnabled());
                } catch (Exception e) {
                    CoreLog.e("ElteNix", "Advertising id not available", e);
                }
            }
        }).start();
    }

    public static String getSerialId() {
        return Build.SERIAL;
    }

    /**
     * The shorter side first.
     */
    public static Point getScreenResolutionSorted(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, 1920 by 1080 in landscape and 1080 by 1920 in portrait both give (1080,
        // 1920).
        return new Point(Math.min(dm.widthPixels, dm.heightPixels), Math.max(dm.widthPixels, dm.heightPixels));
    }

    public static int getScreenDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static float getScreenInches(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixels divided by physical dots per inch give each side in inches. For example, 1080 px
        // at 480 and 1920 px at 480 give 2.25 and 4, a diagonal of about 4.59.
        double x = dm.widthPixels / dm.xdpi;
        double y = dm.heightPixels / dm.ydpi;
        return (float) Math.sqrt(x * x + y * y);
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * The default time zone's offset from UTC now, in seconds.
     */
    public static int getTimeZoneOffset() {
        // The offset is taken for the current instant, so daylight saving time is included; UTC+3
        // gives 10800.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }
}
