/*
 * Broadcast receiver that initialises ReplacementManager with the receiving context and requests a
 * data update tagged UPDATE_ALARM_MANAGER. It then shows a long "Auto start" toast.
 */
package me.jonas.vertretungsplan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class AutoStart extends BroadcastReceiver {

    public static final String TAG = "VPK: AUTOSTART: ";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: autostart");
        ReplacementManager.init(context);
        ReplacementManager.updateData(Action.UPDATE_ALARM_MANAGER);
        Toast.makeText(context, "Auto start", Toast.LENGTH_LONG).show();
    }

}
