/*
 * Tests NotificationHelper and its NotificationsAlarm receiver through Robolectric's AlarmManager
 * and NotificationManager shadows. Scheduling sets one alarm per notification and appends its id
 * to a list kept in the "NotificationsPrefs" SharedPreferences. A fired alarm's intent reaches the
 * receiver, which posts the notification. clearNotifications cancels the alarms and notifications
 * and removes the stored list; it is called first in every test to reset the static counter.
 */
package com.elravo.localnotifiactionsplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.elravo.dragoneternityandroid.DrakoActivity;
import com.elravo.dragoneternityandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    private static final String ICON = "notification_icon";
    private DrakoActivity activity;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notes;
    private SharedPreferences prefs;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(DrakoActivity.class).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notes = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        prefs = activity.getSharedPreferences("NotificationsPrefs", 0);
        // idCounter is static and outlives one test in the kept sandbox; reading the ids resets it
        NotificationHelper.clearNotifications();
    }

    /**
     * delay and repeat are in seconds: 60 becomes a trigger 60000 ms ahead, and 3600 becomes a
     * 3600000 ms interval. A repeat of 0 means a one-shot alarm.
     */
    private static void schedule(String text, String group, int color, int delay, int repeat) {
        NotificationHelper.scheduleLocalNotification("Title", text, group, "Sum", delay,
                color, 0xFF00, 1, 1, ICON, ICON, repeat);
    }

    // fires the alarm as AlarmManager would: its PendingIntent reaches the manifest's receiver
    private void fire(ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        // Firing only sends the broadcast; idling the main looper lets the receiver run and post
        // the notification.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scheduleSetsOneShotAndRepeatingAlarmsAndStoresIds() {
        // now is read before scheduling, and the checks below allow up to 5 seconds of drift from
        // it.
        long now = System.currentTimeMillis();
        schedule("once", "g", 0xFF0000, 60, 0);
        schedule("daily", "g", 0xFF0000, 10, 3600);

        List<ScheduledAlarm> list = alarms.getScheduledAlarms();
        assertEquals(2, list.size());
        // The order of scheduled alarms is not relied on; the one-shot alarm is the one with
        // interval 0.
        ScheduledAlarm once = list.get(0).interval == 0 ? list.get(0) : list.get(1);
        ScheduledAlarm daily = once == list.get(0) ? list.get(1) : list.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, once.type);
        assertTrue(once.allowWhileIdle);
        assertTrue(Math.abs(once.triggerAtTime - now - 60000) < 5000);
        assertEquals(3600000, daily.interval);
        assertTrue(Math.abs(daily.triggerAtTime - now - 10000) < 5000);
        // Request codes follow the id counter, 0 then 1, so each alarm has its own PendingIntent
        // and neither replaces the other.
        assertEquals(0, shadowOf(once.operation).getRequestCode());
        assertEquals(1, shadowOf(daily.operation).getRequestCode());
        Intent sent = shadowOf(daily.operation).getSavedIntent();
        assertEquals(NotificationsAlarm.class.getName(), sent.getComponent().getClassName());
        assertEquals("daily", sent.getStringExtra(NotificationsAlarm.NOTIFIACTION_TEXT_KEY));
        assertEquals(1, sent.getIntExtra(NotificationsAlarm.NOTIFIACTION_ID_KEY, -1));
        assertEquals(DrakoActivity.class.getName(), sent.getStringExtra(NotificationsAlarm.NOTIFIACTION_CLASS_KEY));
        assertTrue(sent.getBooleanExtra(NotificationsAlarm.NOTIFIACTION_SOUND_KEY, false));
        // The id list is stored as a bracketed, comma-separated string.
        assertEquals("[0,1]", prefs.getString("NotificationsIDS", ""));
    }

    @Test
    public void firedAlarmPostsTheNotification() {
        schedule("Your dragon is hungry", "feed", 0x123456, 60, 0);
        fire(alarms.peekNextScheduledAlarm());

        // The notification id is the group's hashCode, not the alarm id, so notifications in one
        // group share a slot.
        Notification n = notes.getNotification("feed".hashCode());
        assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your dragon is hungry", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.notification_icon, n.getSmallIcon().getResId());
        assertEquals(0xFF123456, n.color); // Android makes the accent colour opaque
        assertEquals("feed", n.getGroup());
        assertEquals(DrakoActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void clearCancelsAlarmsAndNotificationsAndForgetsIds() {
        schedule("a", "g", 0, 60, 0);
        // An empty group and a repeating alarm are included, so clearing is shown to reach both
        // kinds.
        schedule("b", "", 0, 60, 3600);
        // the receiver gets the alarm's intent; both alarms stay scheduled
        new NotificationsAlarm().onReceive(activity,
                shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent());
        // Calling onReceive directly posts a notification without removing either alarm.
        assertEquals(1, notes.size());
        assertEquals(2, alarms.getScheduledAlarms().size());

        NotificationHelper.clearNotifications();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, notes.size());
        assertFalse(prefs.contains("NotificationsIDS"));
    }

    @Test
    public void unknownActivityClassOnlyLogs() {
        // The intent names an activity class that does not exist, so the receiver only logs under
        // its tag and posts nothing.
        Intent intent = new Intent(activity, NotificationsAlarm.class)
                .putExtra(NotificationsAlarm.NOTIFIACTION_CLASS_KEY, "com.elravo.NoSuchActivity");
        new NotificationsAlarm().onReceive(activity, intent);
        assertEquals(0, notes.size());
        assertFalse(ShadowLog.getLogsForTag("NotificationsAlarm").isEmpty());
    }

    @Test
    public void groupSharesOneIdAndOpaqueColourIsApplied() {
        schedule("first", "g", 0x00FF00, 60, 0);
        schedule("second", "g", 0xFF00FF00, 60, 0);
        fire(alarms.getScheduledAlarms().get(0));
        fire(alarms.getScheduledAlarms().get(0));

        // Both alarms use group "g", so the second notification replaces the first under the same
        // id.
        assertEquals(1, notes.size());
        Notification n = notes.getNotification("g".hashCode());
        // The first colour has zero alpha and would be made opaque, which gives the same value as
        // the second colour.
        assertEquals(0xFF00FF00, n.color);
    }

    @Test
    public void malformedStoredIdListIsDropped() {
        // "[0," cannot be parsed, so clearing drops the key, and the next schedule starts a fresh
        // list with id 0.
        prefs.edit().putString("NotificationsIDS", "[0,").commit();
        NotificationHelper.clearNotifications();
        assertFalse(prefs.contains("NotificationsIDS"));
        schedule("a", "g", 0, 60, 0);
        assertEquals("[0]", prefs.getString("NotificationsIDS", ""));
    }
}
