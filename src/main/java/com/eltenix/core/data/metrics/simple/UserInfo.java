/*
 * Builds the "ui" metric: locale, carrier, network operator code, HTTP user agent and, when known,
 * a cross-device id and registration time. The one-argument constructor takes the id from
 * SDKClient and passes 0 for registered, so that parameter is left out.
 */
package com.eltenix.core.data.metrics.simple;

import android.content.Context;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.TelephonyInfo;

import java.util.Locale;

public final class UserInfo extends Metric {
    public static final long serialVersionUID = 3534202138558134410L;

    public UserInfo(Context context) {
        this(context, SDKClient.getInstance().getUserUdid(), 0L);
    }

    public UserInfo(Context context, String clientUDID, long registered) {
        super();
        name = "User Info";
        code = "ui";

        Locale defaultLocale = context.getResources().getConfiguration().locale;
        // A missing locale is stored as an empty string rather than skipped.
        addParameter("locale", defaultLocale == null ? "" : defaultLocale.toString());
        String carrier = TelephonyInfo.getCarrier(context);
        if (!carrier.equals(""))
            addParameter("carrier", carrier);
        int networkOperator = TelephonyInfo.getNetworkOperator(context);
        // Zero is treated as no operator and is omitted.
        if (networkOperator != 0)
            addParameter("networkOperator", networkOperator);
        addParameter("userAgent", System.getProperty("http.agent"));
        if (clientUDID != null && !clientUDID.equals(""))
            addParameter("crossUid", clientUDID);
        if (registered > 0)
            addParameter("registered", registered);
    }
}
