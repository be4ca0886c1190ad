/*
 * Checks the background path of the app: the repeating update alarm and the boot broadcast. The
 * alarm test simulates a fresh process with resetApp, fires the alarm's PendingIntent, starts the
 * resulting service by hand and waits with settle for its work to end. Each test then reads
 * notifications, toasts, the stored plan file or the scheduled alarm.
 */
package me.jonas.vertretungsplan;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Fires the update alarm in a process that has just been started for it.
     */
    private void fireAlarm() throws Exception {
        // Peeks rather than pops, so the same alarm stays scheduled for later calls; 300000 ms is
        // five minutes.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(300000, alarm.getIntervalMs());
        // Clears the static state only after the alarm is read, so the service runs as in a
        // process started just for it.
        resetApp();
        alarm.operation.send();
        // Robolectric records started services instead of running them, so the recorded intent is
        // used to create the service and deliver one start command.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(NotificationService.class, service).create().startCommand(0, 1);
        settle();
    }

    @Test
    public void alarmAsksServerWithLastUpdateAndNotifiesOnlyOfChanges() throws Exception {
        startLoggedIn();
        // Right after the first load the served plan is unchanged, so the alarm must not notify.
        fireAlarm();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // Only the update timestamp differs from the stored plan, which is enough for the next
        // alarm to post a notification.
        setPlan(sample().replace("14.12.2026 07:15:00", "14.12.2026 09:30:00"));
        fireAlarm();
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Der Vertretungsplan wurde geändert!", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Sending the notification's PendingIntent records an activity start, which launchStarted
        // then builds.
        notification.contentIntent.send();
        assertTrue(launchStarted() instanceof MainActivity);

        // With no stored plan and a server that never answers, the alarm reports a first start
        // and ends.
        new File(app.getFilesDir(), ReplacementManager.FILENAME).delete();
        withSilentServer(this::fireAlarm);
        assertEquals("Beim ersten Start ist eine stabile Internetverbindung nötig", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bootSchedulesAlarmAndRefreshesStoredPlanOnlineAndOffline() throws Exception {
        // Boot with the default online state: the plan is downloaded and stored, and the
        // five-minute alarm is scheduled.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
        assertEquals("Auto start", ShadowToast.getTextOfLatestToast());
        assertTrue(stored().contains("Kra"));
        assertEquals(300000, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());

        resetApp();
        setOnline(false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
        // Toasts are not reset by resetApp, so a count of 2 means one toast per boot and no extra
        // error toast when offline.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Auto start", ShadowToast.getTextOfLatestToast());
        assertEquals(300000, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());
    }
}
