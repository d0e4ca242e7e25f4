/*
 * Lets SiloView schedule its daily alarm, checks that it fires at six the next morning, and fires
 * it by hand. Only the silo whose order date has passed should get a notification, and tapping it
 * should open OrderView for that silo.
 */
package de.sydavo.kamasiloapp;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

import static de.sydavo.kamasiloapp.Farm.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {

    @Test
    public void morningAlarmNotifiesOnlyTheSiloWhoseOrderDateHasCome() throws Exception {
        // 5000 kg at 10 kg an hour last 500 hours, so the order date is still far ahead and this
        // silo must not notify.
        silo("Nord", 10000, 5000, 240);
        // 300 kg at 10 kg an hour: empty in 30 hours, so the order was due 18 hours ago.
        silo("Leer", 10000, 300, 240);
        // Opening the main screen is what schedules the alarm.
        open();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Comparing day of year only; the test expects the next calendar day.
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));

        // Sending the alarm's PendingIntent delivers the broadcast, and idle(0) lets it be
        // handled.
        alarm.operation.send();
        idle(0);
        List<Notification> notifications = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("Leer", notifications.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The tap intent is read from the PendingIntent without launching anything.
        Intent tap = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals(OrderView.class.getName(), tap.getComponent().getClassName());
        assertEquals("Leer", tap.getStringExtra("siloname"));
    }
}
