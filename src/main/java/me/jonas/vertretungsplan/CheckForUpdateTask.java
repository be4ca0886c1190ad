/*
 * Runs a background check that asks a remote endpoint whether the plan changed since the last
 * stored update and, if so, posts a notification. doInBackground formats ReplacementManager's last
 * update time into the query, reads the whole response and looks only at its first JSON field.
 * onPostExecute then runs on the main thread with that boolean and builds a notification that
 * opens MainActivity. The Context given to the constructor is kept for building that notification
 * and its intent.
 */
package me.jonas.vertretungsplan;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.JsonReader;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class CheckForUpdateTask extends AsyncTask<Void, Void, Boolean> {

    public static final String TAG = "CheckUpdate";

    private Context context;

    private static final String CHANNEL_ID = "VPK-NOTIFICATIONS";
    private SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.GERMANY);
    public static final String CHECK_URL = "https://plan-api.example/changes?lastUpdate=";
    private static final String LAST_UPDATE_KEY = "last_update_time";

    public CheckForUpdateTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        HttpsURLConnection connection;
        try {
            String lastUpdate;

            // Falls back to the current time when no update has been stored yet.
            if (ReplacementManager.getLastUpdate() == null) {
                // The space between date and time becomes '+', which form-style query decoding
                // reads back as a space, so the parameter looks like dd.MM.yyyy+HH:mm:ss.
                lastUpdate = format.format(new java.util.Date()).replace(" ", "+");
            } else {
                lastUpdate = format.format(ReplacementManager.getLastUpdate()).replace(" ", "+");
            }
            Log.d(TAG, "doInBackground: Last Update: " + lastUpdate);
            URL url = new URL(CHECK_URL + lastUpdate);
            Log.d(TAG, "doInBackground: " + url.toString());
            connection = (HttpsURLConnection) url.openConnection();
            connection.setReadTimeout(4000);

            BufferedReader inReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder builder = new StringBuilder();

            String line;
            // Lines are joined without separators; valid JSON does not need the line breaks.
            while ((line = inReader.readLine()) != null) {
                builder.append(line);
            }
            connection.disconnect();
            inReader.close();

            Log.d(TAG, "doInBackground: ");
            JsonReader reader = new JsonReader(new StringReader(builder.toString()));
            reader.beginObject();
            // Only the first name in the object is checked: a body like {"hasUpdate":true,...}
            // yields true, and any other first key yields false.
            if (reader.nextName().equalsIgnoreCase("hasUpdate")) {
                return reader.nextBoolean();
            } else {
                reader.endObject();
                reader.close();
                return false;
            }
        } catch (IOException e) {
            // Any network or read failure counts as no update.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean hasUpdate) {
        super.onPostExecute(hasUpdate);
        // Unboxing here is fine because every handled path of doInBackground returns a boolean,
        // never null.
        if (hasUpdate) {
            // Tapping the notification opens MainActivity and dismisses it; FLAG_UPDATE_CURRENT
            // reuses an existing PendingIntent for request code 0 and gives it the new intent's
            // extras.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("Der Vertretungsplan wurde ge\u00e4ndert!")
                    .setContentText("Schau nach, ob f\u00fcr deine Klasse \u00c4nderungen f\u00fcr heute vorliegen1")
                    .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                    .setAutoCancel(true);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // The fixed id 1 makes a later change notification replace the earlier one instead
                // of stacking.
                manager.notify(1, mBuilder.build());
            }
        }
    }
}
