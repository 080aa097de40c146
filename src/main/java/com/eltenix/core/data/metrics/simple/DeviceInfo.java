/*
 * Builds the "di" metric from device facts: OS version, screen size and density, hardware
 * identifiers, maker, model and time-zone offset. Both constructors set name and code, then call
 * addDeviceParameters. The context-only constructor also asks DeviceUtils for the advertising id
 * and adds it from a listener callback, while the other takes the id as an argument.
 */
package com.eltenix.core.data.metrics.simple;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;

import com.eltenix.core.device.identifiers.D2dUdidProvider;
import com.eltenix.core.device.identifiers.OdinProvider;
import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.utils.AdvertisingIdListener;
import com.eltenix.core.utils.DeviceUtils;
import com.eltenix.core.utils.TelephonyInfo;

public final class DeviceInfo extends Metric {
    public static final long serialVersionUID = 3L;

    public DeviceInfo(Context context) {
        super();
        name = "Device Info";
        code = "di";

        DeviceUtils.requestAdvertisingId(context, new AdvertisingIdListener() {
            @Override
            public void onAdvertisingId(String advertisingId, boolean isLimitAdTrackingEnabled) {
                // The id is added only when it is non-null and non-empty, while the
                // limit-ad-tracking flag is added whenever the listener is called.
                if (advertisingId != null && !advertisingId.equals(""))
                    DeviceInfo.this.addParameter("advertisingId", advertisingId);
                DeviceInfo.this.addParameter("isLimitAdTrackingEnabled", isLimitAdTrackingEnabled);
            }
        });
        addDeviceParameters(context);
    }

    private void addDeviceParameters(Context context) {
        String serialId = DeviceUtils.getSerialId();
        if (serialId != null)
            addParameter("serialId", serialId);

        addParameter("deviceVersion", Build.VERSION.RELEASE);

        Point screenResolution = DeviceUtils.getScreenResolutionSorted(context);
        // A point of (1080, 1920) is stored as "1080x1920".
        addParameter("screenResolution", screenResolution.x + "x" + screenResolution.y);
        addParameter("screenDpi", DeviceUtils.getScreenDpi(context));
        addParameter("inch", DeviceUtils.getScreenInches(context));
        addParameter("deviceOS", "Android");
        // A null MAC makes equals throw, and the catch drops that along with any read failure, so
        // "macWifi" is added only for a non-empty value.
        try {
            String WiFiMAC = TelephonyInfo.getWifiMac(context);
            if (!WiFiMAC.equals(""))
                addParameter("macWifi", WiFiMAC);
        } catch (Exception e) {
            // The Wi-Fi MAC address is optional; skip it when it cannot be read.
        }
        String IMEI = TelephonyInfo.getImei(context);
        if (IMEI != null && !IMEI.equals(""))
            addParameter("imei", IMEI);
        addParameter("androidId", DeviceUtils.getAndroidID(context));

        addParameter("odin", OdinProvider.getOdin(context));

        addParameter("d2dUdid", D2dUdidProvider.getUdid(context));

        addParameter("manufacturer", DeviceUtils.getManufacturer());
        addParameter("model", DeviceUtils.getModel());
        addParameter("timeZoneOffset", DeviceUtils.getTimeZoneOffset());
    }

    public DeviceInfo(Context context, String deviceId) {
        super();
        name = "Device Info";
        code = "di";

        // The given id is stored as it is, without the empty check the listener applies.
        addParameter("advertisingId", deviceId);

        addDeviceParameters(context);
    }
}
