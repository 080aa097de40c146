/*
 * Static reads from the Wi-Fi and telephony services. On missing data the methods give different
 * results: an empty string, null or 0.
 */
package com.eltenix.core.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Phone and network facts for the SDK's metrics.
 */
public final class TelephonyInfo {

    public static String getWifiMac(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String mac = wm.getConnectionInfo().getMacAddress();
        // A null address becomes an empty string.
        return mac == null ? "" : mac;
    }

    /**
     * Null when the device does not let the app read it.
     */
    public static String getImei(Context context) {
        try {
            return telephony(context).getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getCarrier(Context context) {
        String name = telephony(context).getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /**
     * MCC and MNC as one number, such as 25001; 0 when there is none.
     */
    public static int getNetworkOperator(Context context) {
        try {
            // For example, "25001" gives 25001, while an empty or non-numeric value throws and
            // gives 0. Leading zeros are lost, so "00101" gives 101.
            return Integer.parseInt(telephony(context).getNetworkOperator());
        } catch (Exception e) {
            return 0;
        }
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
