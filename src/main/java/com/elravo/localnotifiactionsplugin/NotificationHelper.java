/*
 * Schedules local notifications as AlarmManager broadcasts to NotificationsAlarm and cancels them
 * again. Each scheduled notification takes the next value of a static counter as its PendingIntent
 * request code and id extra. That id is appended to a JSON array kept in shared preferences.
 * clearNotifications cancels every shown notification, reads back the stored ids (which also wipes
 * the preferences and resets the counter), and cancels the alarm matching each id. All calls use
 * the activity returned by DrakoActivity.getContext.
 */
package com.elravo.localnotifiactionsplugin;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.elravo.dragoneternityandroid.DrakoActivity;

import java.util.ArrayList;

import org.json.JSONArray;

public class NotificationHelper {

    /**
     * Starts at 0 in each process and is reset only when the stored ids are read back, so a
     * request code can repeat across restarts. An alarm set with an equal PendingIntent replaces
     * the earlier one.
     */
    private static int idCounter = 0;
    /**
     * Delays and repeat intervals arrive in seconds.
     */
    private static final long SECONDS_TO_MILLIS = 1000;
    private static final String NOTIFICATIONS_PREFS = "NotificationsPrefs";
    private static final String NOTIFICATIONS_IDS_PREFS = "NotificationsIDS";

    public static void clearNotifications(){
        DrakoActivity context = DrakoActivity.getContext();
        ArrayList<Integer> ids = getPendingIntentsID();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();

        for (int i=0;i<ids.size();i++) {
            Intent intent = new Intent(context, NotificationsAlarm.class);
            // The intent is built the same way as when scheduling; extras take no part in
            // PendingIntent matching, so the stored request code alone identifies the alarm to
            // cancel.
            PendingIntent pd = PendingIntent.getBroadcast(context.getApplicationContext(),ids.get(i), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pd);
        }
    }

    /**
     * Reading is destructive: the preferences and counter are cleared before parsing, so a second
     * call returns an empty list. Malformed JSON is logged, and only the ids parsed before the
     * error are returned.
     */
    private static ArrayList<Integer> getPendingIntentsID () {
        Context context = DrakoActivity.getContext();
        SharedPreferences notificationsPrefs = context.getSharedPreferences(NOTIFICATIONS_PREFS, Context.MODE_PRIVATE);
        String saved_ids = notificationsPrefs.getString(NOTIFICATIONS_IDS_PREFS, "");
        SharedPreferences.Editor ed=notificationsPrefs.edit();
        ed.clear();
        ed.commit();
        idCounter = 0;
        //to be sure that we do not have any IDs that are not deleted
        ArrayList<Integer> ids = new ArrayList<Integer>();
        try {
            if (saved_ids.length() > 0) {
                JSONArray jsonArray = new JSONArray(saved_ids);
                for(int i = 0; i < jsonArray.length(); i++)
                {
                    ids.add(jsonArray.getInt(i));
                }
            }
        } catch (Exception e) {
            Log.e("Notifications", e.toString());
        }
        return ids;
    }

    /**
     * Read-modify-write of the stored array. For example, "[0,1]" with id 2 becomes "[0,1,2]". On
     * a parse error nothing is written and the id is not recorded.
     */
    private static void savePendingIntetsID (int id) {
        Context context = DrakoActivity.getContext();
        SharedPreferences notificationsPrefs = context.getSharedPreferences(NOTIFICATIONS_PREFS, Context.MODE_PRIVATE);
        String saved_ids = notificationsPrefs.getString(NOTIFICATIONS_IDS_PREFS, "");
        try {
            ArrayList<Integer> ids = new ArrayList<Integer>();
            if (saved_ids.length() > 0) {
                JSONArray jsonArray = new JSONArray(saved_ids);
                for(int i = 0; i < jsonArray.length(); i++)
                {
                    ids.add(jsonArray.getInt(i));
                }
            }
            ids.add(id);
            SharedPreferences.Editor editor=notificationsPrefs.edit();
            JSONArray jsonArray = new JSONArray(ids);
            editor.putString(NOTIFICATIONS_IDS_PREFS, jsonArray.toString());
            editor.commit();
        } catch (Exception e) {
            Log.e("Notifications", e.toString());
        }
    }

    public static void scheduleLocalNotification(String title, String text, String group, String summary, int delay,
                                                 int notificationColor, int lightColor, int soundEnabled, int vibrate, String icon, String largeIcon, int repeatInterval)
    {
        DrakoActivity context = DrakoActivity.getContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Post-increment, so the first call after a reset uses 0.
        int notificationId = idCounter++;
        Intent intent = new Intent(context, NotificationsAlarm.class);
        intent.putExtra(NotificationsAlarm.NOTIFIACTION_TITLE_KEY, title);
        intent.putExtra(NotificationsAlarm.NOTIFIACTION_TEXT_KEY, text);
        intent.putExtra(NotificationsAlarm.NOTIFIACTION_SUMMARY_KEY, summary);
        intent.putExtra(NotificationsAlarm.NOTIFIACTION_ID_KEY, notificationId);
        intent.putExtra(NotificationsAlarm.NOTIFIACTION_ICON_KEY, icon);
        intent.putExtra(NotificationsAlarm.NOTIFIACTION_LARGEICON_KEY, largeIcon);
        intent.putExtra(NotificationsAlarm.NOTIFIACTION_GROUP_KEY, group);
        // The receiver opens this activity class when the notification is tapped.
        intent.putExtra(NotificationsAlarm.NOTIFIACTION_CLASS_KEY, context.getClass().getName());
        intent.putExtra(NotificationsAlarm.NOTIFIACTION_COLOR_KEY, notificationColor);
        intent.putExtra(NotificationsAlarm.NOTIFIACTION_LIGHTSCOLOR_KEY, lightColor);
        // Any value above 0 becomes true; 0 or negative values become false.
        intent.putExtra(NotificationsAlarm.NOTIFIACTION_SOUND_KEY, soundEnabled > 0? true: false);
        intent.putExtra(NotificationsAlarm.NOTIFIACTION_VIBRATE_KEY, vibrate> 0? true: false);

        savePendingIntetsID(notificationId);
        PendingIntent pd = PendingIntent.getBroadcast(context.getApplicationContext(),notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // delay is widened to long before multiplying, so a delay of 60 gives now + 60000 ms
        // without int overflow. RTC_WAKEUP uses wall-clock time and wakes the device.
        long time = System.currentTimeMillis()+ SECONDS_TO_MILLIS *delay;
        // A positive interval repeats every repeatInterval * 1000 ms; otherwise one exact alarm is
        // set that may fire even while the device is idle.
        if(repeatInterval > 0){
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,time,SECONDS_TO_MILLIS *repeatInterval, pd);
        }
        else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pd);
        }

    }

}
