/*
 * Tracks connectivity through the connectivity broadcast and calls GIServices.OnInternetAvailable
 * only on a change from no connection to any connection. The constructor reads the state before
 * registering, so lastState is already set when the first broadcast arrives. Each broadcast reads
 * the state again rather than relying on the intent.
 */
package com.elravo.giservices.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elravo.giservices.GIServices;

/**
 * Watches the network: getState gives the current connection, and GIServices.OnInternetAvailable
 * is called when the network comes back.
 */
public class ConnectionChecker extends BroadcastReceiver {
    public static final int STATE_NONE = 0;
    public static final int STATE_WIFI = 1;
    public static final int STATE_MOBILE = 2;

    public Context context;
    public GIServices services;
    public int lastState;

    public ConnectionChecker(Context aContext, GIServices aServices) {
        // The application context is kept, so the registration outlives any activity passed in.
        context = aContext.getApplicationContext();
        services = aServices;
        lastState = getState();
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public int getState() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return STATE_NONE;
        }
        // Any connected type other than Wi-Fi, such as ethernet, is reported as STATE_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? STATE_WIFI : STATE_MOBILE;
    }

    @Override
    public void onReceive(Context aContext, Intent intent) {
        int state = getState();
        GILogger.d("Connection state: " + state);
        // A switch between Wi-Fi and mobile does not count; only a change from STATE_NONE to a
        // connected state does.
        boolean cameBack = lastState == STATE_NONE && state != STATE_NONE;
        lastState = state;
        if (cameBack) {
            services.OnInternetAvailable();
        }
    }
}
