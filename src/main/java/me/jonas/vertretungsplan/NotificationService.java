package me.jonas.vertretungsplan;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * This service starts again and again in special intervals.
 * If it started, it checks for new updates
 */

public class NotificationService extends Service {
    public NotificationService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // ReplacementManager reads the stored lastUpdate through this context.
        ReplacementManager.init(getApplicationContext());
        // The application context is passed because the task outlives this service, which stops at
        // once.
        new CheckForUpdateTask(getApplicationContext()).execute();
        // The task keeps running on its own, so the service need not stay alive until the alarm
        // starts it again.
        this.stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
