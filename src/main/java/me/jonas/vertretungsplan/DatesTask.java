/*
 * Downloads the dates list for the grade stored in preferences, turns each JSON object into a Date
 * and hands the list to ReplacementManager for display. doInBackground runs off the main thread
 * and returns null on any failure. onPostExecute then either appends the list or, for unexpected
 * errors only, shows a toast and closes the owning activity. The static error field carries that
 * failure kind from the background thread to onPostExecute and is shared by every instance.
 */
package me.jonas.vertretungsplan;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import me.jonas.vertretungsplan.jsonutils.DatesDeserializer;

public class DatesTask extends AsyncTask<Void, Void, ArrayList<Date>> {

    /**
     * Each constructor sets only one of activity or context; getContext prefers context and falls
     * back to activity.
     */
    public Activity activity;
    public Context context;
    public static final String TAG = "DatesTask: ";

    public static final String DATA_URL = "https://plan-backend.example/dates";
    public Action action;

    /**
     * Static, so a failure recorded by one task is seen and cleared by whichever task's
     * onPostExecute runs next.
     */
    public static Errors error;

    public DatesTask(Activity activity) {
        this.activity = activity;
    }

    public DatesTask(Context context, Action action) {
        this.context = context;
        this.action = action;
    }

    @Override
    protected ArrayList<Date> doInBackground(Void... params) {
        try {
            HttpURLConnection connection = null;

            // Without a usable network the connection stays null, and the task returns null with
            // no error set, so onPostExecute ends quietly.
            if (isConnected()) {
                try {
                    // The query takes the pref_general_grade preference and defaults to 5a, giving
                    // ?grade=5a when the preference is unset.
                    URL url = new URL(DATA_URL + "?" + "grade=" + ReplacementManager.getPreferences().getString("pref_general_grade", "5a"));
                    connection = (HttpURLConnection) url.openConnection();
                    // Connecting and each read wait at most 4000 ms.
                    connection.setConnectTimeout(4000);
                    connection.setReadTimeout(4000);
                    connection.connect();
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            if (connection == null) return null;

            BufferedReader inReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String wholeJson;
            StringBuilder builder = new StringBuilder();

            String line;
            while ((line = inReader.readLine()) != null) {
                builder.append(line);
            }
            connection.disconnect();
            inReader.close();
            wholeJson = builder.toString();
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new DatesDeserializer())
                    .create();

            Log.d(TAG, "doInBackground: " + wholeJson);
            // Parsed into a raw list: JSON objects arrive as LinkedTreeMap, and any other element,
            // such as a plain string or number, is skipped below.
            ArrayList array = gson.fromJson(wholeJson, ArrayList.class);
            Log.d(TAG, "doInBackground: " + array.toString());
            ArrayList<Date> dates = new ArrayList<>();
            for (Object object : array) {
                if (object instanceof LinkedTreeMap) {
                    LinkedTreeMap map = (LinkedTreeMap) object;
                    Log.d(TAG, "doInBackground: " + map.toString());
                    Date date = new Date();
                    // String.valueOf turns a missing key into the text "null" rather than leaving
                    // the field null.
                    date.setDate(String.valueOf(map.get("date")));
                    date.setTime(String.valueOf(map.get("time")));
                    date.setDescription(String.valueOf(map.get("description")));
                    dates.add(date);
                }
            }
            // A successful download clears offline mode in ReplacementManager.
            ReplacementManager.setOfflineMode(false);
            return dates;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            error = Errors.UNKNOWN;
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<Date> dates) {
        super.onPostExecute(dates);
        Log.d(TAG, "onPostExecute: " + error);
        if (dates == null) {
            // Only UNKNOWN failures are reported; error is reset so the next task does not repeat
            // the toast.
            if (error != null && error == Errors.UNKNOWN) {
                Toast.makeText(getContext(), "Es ist ein Fehler aufgetreten", Toast.LENGTH_SHORT).show();
                error = null;
                if (activity != null) activity.finish();
            }
            return;
        }
        Log.d(TAG, "onPostExecute: " + dates.toString());
        Log.d(TAG, "onPostExecute: APPENDING");
        ReplacementManager.appendToDatesView(dates);
    }

    private void writeData(InformationDataSet dataSet) {
        ReplacementManager.writeData(dataSet);
    }

    public boolean isConnected() {
        // Failover networks count as not connected here.
        ConnectivityManager connMgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting() && !networkInfo.isFailover());
    }

    public Context getContext() {
        return context != null ? context : activity;
    }

    public enum Errors {
        UNKNOWN
    }

}
