/*
 * Receives a broadcast with a "referrer" extra, logs it and saves it under "InstallReferrer" in
 * DrakoActivity's private preferences.
 */
package com.elravo.dragoneternityandroid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra( "referrer" );
        DLog.e("referrer: " + referrer);

        Activity activity = DrakoActivity.getContext();
        // With no current activity, the referrer is logged only and not saved.
        if( activity != null )
        {
            SharedPreferences settings = activity.getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("InstallReferrer", referrer );
            editor.commit();
        }
    }
}
