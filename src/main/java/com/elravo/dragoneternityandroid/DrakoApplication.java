package com.elravo.dragoneternityandroid;

import android.app.Application;
import android.content.Context;

import com.elravo.dragoneternityandroid.marketing.AppsflyerRoutines;

/**
 * The game's application: keeps the application context and starts the SDKs that take the
 * Application.
 */
public class DrakoApplication extends Application {
    public static Context mContext = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        AppsflyerRoutines.init(this);
    }
}
