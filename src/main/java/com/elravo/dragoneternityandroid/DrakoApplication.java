/*
 * Runs once per process before any activity: it stores the application context in a static, starts
 * the attribution and push routines, installs the push listener and builds the GIServices object
 * that DrakoActivity later passes to Init. mGIServices stays null when a GIServices instance
 * already exists.
 */
package com.elravo.dragoneternityandroid;

import android.app.Application;
import android.content.Context;

import com.elravo.dragoneternityandroid.marketing.AppsflyerRoutines;
import com.elravo.dragoneternityandroid.marketing.FacebookRoutines;
import com.elravo.dragoneternityandroid.marketing.ElteNixPushHelper;
import com.elravo.dragoneternityandroid.marketing.ElteNixRoutines;
import com.eltenix.push.PushState;
import com.elravo.giservices.GIServices;

/**
 * The game's application: keeps the application context and starts the SDKs that take the
 * Application.
 */
public class DrakoApplication extends Application {
    /**
     * The application context; it lives as long as the process.
     */
    public static Context mContext = null;
    /** The GI services project id (a placeholder). */
    public static final String GI_PROJECT_ID = "YOUR_GI_PROJECT_ID";
    public static GIServices mGIServices = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        AppsflyerRoutines.init(this);
        FacebookRoutines.init(this);
        ElteNixRoutines.init(this);
        // The push listener is installed after ElteNixRoutines.init has run.
        PushState.getInstance().setListener(new ElteNixPushHelper());
        // One GI services per process: once an activity has run its Init, GetInstance is set
        if (GIServices.GetInstance() == null) {
            mGIServices = new GIServices(this, GI_PROJECT_ID);
        }
    }
}
