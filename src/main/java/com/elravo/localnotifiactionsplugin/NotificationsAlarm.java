/*
 * Receives the alarm broadcasts scheduled by NotificationHelper and turns their extras into a
 * posted notification, using the public key constants shared with the sender. The class named in
 * the CLASS extra becomes the target of the notification's tap intent. Icons are looked up by
 * drawable name in the app's resources. Accent colour, group, sound, vibration and lights are
 * applied only when their extras are set. Any exception, such as an unknown or missing class name,
 * is logged and no notification is posted.
 */
package com.elravo.localnotifiactionsplugin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

public class NotificationsAlarm extends WakefulBroadcastReceiver {
    public static final String NOTIFIACTION_TITLE_KEY = "TITLE";
    public static final String NOTIFIACTION_TEXT_KEY = "TEXT";
    public static final String NOTIFIACTION_SUMMARY_KEY = "SUMMARY";
    public static final String NOTIFIACTION_ICON_KEY = "ICON";
    public static final String NOTIFIACTION_LARGEICON_KEY = "LARGEICON";
    public static final String NOTIFIACTION_GROUP_KEY = "GROUP";
    public static final String NOTIFIACTION_CLASS_KEY = "CLASS";
    public static final String NOTIFIACTION_ID_KEY = "NOTIFIACTION_ID";
    public static final String NOTIFIACTION_COLOR_KEY = "COLOR";
    public static final String NOTIFIACTION_LIGHTSCOLOR_KEY = "LIGHTSCOLOR";
    public static final String NOTIFIACTION_SOUND_KEY = "SOUND";
    public static final String NOTIFIACTION_VIBRATE_KEY = "VIBRATE";


    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            NotificationManager notificationManager = (NotificationManager) context
                     .getSystemService(Context.NOTIFICATION_SERVICE);

            // A missing extra gives null here and an unknown name throws; either way control jumps
            // to the catch and nothing is shown.
            Class cl = Class.forName(intent.getStringExtra(NOTIFIACTION_CLASS_KEY));
            Intent notificationIntent = new Intent(context, cl);

            Resources res = context.getResources();

            int id = intent.getIntExtra(NOTIFIACTION_ID_KEY, 0);
            String title = intent.getStringExtra(NOTIFIACTION_TITLE_KEY);
            String text = intent.getStringExtra(NOTIFIACTION_TEXT_KEY);
            String summary = intent.getStringExtra(NOTIFIACTION_SUMMARY_KEY);
            String group = intent.getStringExtra(NOTIFIACTION_GROUP_KEY);
            String iconName = intent.getStringExtra(NOTIFIACTION_ICON_KEY);
            String largeIconName = intent.getStringExtra(NOTIFIACTION_LARGEICON_KEY);

            int accentColor = intent.getIntExtra(NOTIFIACTION_COLOR_KEY, 0);
            int ledColor = intent.getIntExtra(NOTIFIACTION_LIGHTSCOLOR_KEY, 0);
            boolean sound = intent.getBooleanExtra(NOTIFIACTION_SOUND_KEY, false);
            boolean vibrate = intent.getBooleanExtra(NOTIFIACTION_VIBRATE_KEY, false);

            // Request code 0 and flags 0 are used for every notification, so all of them share one
            // PendingIntent for the same activity intent.
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    0, notificationIntent, 0);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                    .setContentIntent(contentIntent);

            notificationBuilder.setTicker(title);

            // getIdentifier returns 0 when no drawable has that name in this package.
            if(iconName !=null && iconName.length() > 0)
                notificationBuilder.setSmallIcon(res.getIdentifier(iconName,"drawable",context.getPackageName()));
            if(largeIconName!= null && largeIconName.length() > 0)
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(res,res.getIdentifier(largeIconName,"drawable",context.getPackageName())));

            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(text);
            notificationBuilder.setAutoCancel(true);
            // 0 means no colour; any other ARGB int is applied, opaque ones being negative.
            if(accentColor != 0)
                notificationBuilder.setColor(accentColor);
            if(group != null && group.length() > 0) notificationBuilder.setGroup(group);
            if(sound)
                notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if(vibrate)
                 notificationBuilder.setVibrate(new long[]{10, 1000});
            if(ledColor != 0)
                notificationBuilder.setLights(ledColor,10,1000);

            Notification notification = notificationBuilder.build();

            // The notification id comes from the group string, so notifications with the same
            // group, or all ungrouped ones (id 0), share an id, and a newer one replaces the one
            // shown.
            notificationManager.notify(group != null ? group.hashCode() : 0,
                    notification);
        } catch (Exception e) {
            Log.e("NotificationsAlarm",e.toString());
        }


    }

}
