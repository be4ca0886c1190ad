/*
 * Fetches the plan for the grade chosen in preferences on a background thread, turns the Gson tree
 * into an InformationDataSet, saves it through ReplacementManager.writeData and clears offline
 * mode. When the data cannot be fetched or the plan is closed, doInBackground returns null after
 * goOffline has marked offline mode and shown the stored data. onPostExecute runs on the UI thread
 * and picks the follow-up from action: rescheduling the alarm, opening MainActivity, or redrawing
 * the list via ReplacementManager.appendToRecyclerView. Any other exception sets the static error
 * to UNKNOWN, which onPostExecute reports once and clears.
 */
package me.jonas.vertretungsplan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import me.jonas.vertretungsplan.jsonutils.ReplacementDeserializer;

public class ReplacementTask extends AsyncTask<Void, Void, InformationDataSet> {
    public static final String TAG = "ReplacementTask: ";
    public Activity activity;
    public Context context;
    /**
     * Decides the follow-up in goOffline and onPostExecute; goOffline sets it to null after
     * opening MainActivity.
     */
    public Action action;
    public static final String DATA_URL = "https://plan-server.example/repl";
    /**
     * Static, so it is shared by every task; an UNKNOWN set by a task whose action is
     * UPDATE_ALARM_MANAGER is not reported there and stays set for the next task.
     */
    public static Errors error;

    /**
     * For easy instantiation of a ReplacementTask
     *
     * @param activity the activity requesting the data
     * @param action   the action to perform after data has successfully retrieved
     * @see Action
     */
    public ReplacementTask(Activity activity, Action action) {
        // Leaves context null, so getContext returns this activity.
        this.activity = activity;
        this.action = action;
    }

    /**
     * For easy instantiation of a ReplacementTask
     *
     * @param context the context requesting the data
     * @param action  the action to perform after data has successfully retrieved
     * @see Action
     */
    public ReplacementTask(Context context, Action action) {
        // Leaves activity null, so onPostExecute never finishes an activity for this task.
        this.context = context;
        this.action = action;
    }

    @Override
    protected InformationDataSet doInBackground(Void... voids) {
        try {
            // Each offline path (no network, connect or read failure, closed plan) goes through
            // goOffline. Returning null leaves onPostExecute to report only a pending UNKNOWN
            // error.
            if (!isConnected()) {
                goOffline();
                return null;
            }

            // The grade is appended unencoded, so "7b" gives DATA_URL?grade=7b; with no preference
            // set, "5a" is used.
            URL url = new URL(DATA_URL + "?grade=" + ReplacementManager.getPreferences().getString("pref_general_grade", "5a"));
            HttpURLConnection httpURLConnection;
            try {
                httpURLConnection = (HttpURLConnection) url.openConnection();
                // Connection setup and each read wait at most 4000 ms.
                httpURLConnection.setConnectTimeout(4000);
                httpURLConnection.setReadTimeout(4000);
                httpURLConnection.connect();
            } catch (SocketTimeoutException e) {
                goOffline();
                return null;
            }
            // Decoded with the platform default charset; readLine drops the line breaks, so the
            // body is joined into one line, which JSON parsing does not need.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            StringBuilder buffer = new StringBuilder();

            String line;
            while ((line = bufferedReader.readLine()) != null)
                buffer.append(line);
            httpURLConnection.disconnect();
            bufferedReader.close();

            // The server marks a closed plan with this prefix; fall back to the stored data
            if (buffer.toString().startsWith("#!#closed#!#")) {
                goOffline();
                return null;
            }

            Gson gson = new GsonBuilder().registerTypeAdapter(Replacement.class, new ReplacementDeserializer()).create();
            Log.d(TAG, "doInBackground: " + buffer.toString());
            // Parsing into a raw ArrayList gives nested ArrayLists for JSON arrays, LinkedTreeMaps
            // for objects and Doubles for numbers; an empty body yields null, and the toString
            // call below then throws into the UNKNOWN branch.
            ArrayList<Object> objects = gson.fromJson(buffer.toString(), ArrayList.class);
            Log.d(TAG, "doInBackground: " + objects.toString());
            ArrayList<Replacement> replacements = new ArrayList<>();
            InformationDataSet dataSet = new InformationDataSet();
            java.util.Date lastUpdate = new java.util.Date();
            // Top-level arrays hold replacement objects, and top-level objects hold news and/or
            // lastUpdate; elements of any other type are ignored.
            for (Object obj : objects) {
                if (obj instanceof ArrayList) {
                    for (Object object : ((ArrayList) obj)) {
                        if (object instanceof LinkedTreeMap) {
                            LinkedTreeMap map = ((LinkedTreeMap) object);
                            // String.valueOf turns a missing key or a JSON null into the text
                            // "null", and a number such as 3 into "3.0".
                            Replacement replacement = new Replacement(
                                    String.valueOf(map.get("grade")),
                                    String.valueOf(map.get("hour")),
                                    String.valueOf(map.get("away")),
                                    String.valueOf(map.get("representative")),
                                    String.valueOf(map.get("room")),
                                    String.valueOf(map.get("info")),
                                    String.valueOf(map.get("addable")).replaceAll(" {3}", "")
                            );
                            replacements.add(replacement);
                        }
                    }
                } else if (obj instanceof LinkedTreeMap) {
                    LinkedTreeMap map = (LinkedTreeMap) obj;
                    if (map.containsKey("news") && map.get("news") instanceof ArrayList) {
                        ArrayList news = ((ArrayList) map.get("news"));
                        Log.d(TAG, "doInBackground: " + news.toString());
                        // Stays false until the first news array has been handled, so strings
                        // before it fill first and strings after it fill second. Example: ["Mo",
                        // ["a","b"], "Di", ["c"]] gives first Mo, firstNews [a, b], second Di and
                        // secondNews [c]; any further array overwrites secondNews.
                        boolean first = false;
                        for (Object newsEntry : news) {
                            Log.d(TAG, "doInBackground: newsEntry: " + newsEntry.toString());
                            if (newsEntry instanceof String) {
                                if (first) {
                                    dataSet.getNews().second = String.valueOf(newsEntry);
                                } else {
                                    dataSet.getNews().first = String.valueOf(newsEntry);
                                }
                            }
                            if (newsEntry instanceof ArrayList) {
                                ArrayList<String> newsItems = new ArrayList<>();
                                for (Object item : ((ArrayList) newsEntry)) {
                                    if (item instanceof String) {
                                        newsItems.add(String.valueOf(item));
                                        Log.d(TAG, "doInBackground: news: " + item.toString());
                                    }
                                }
                                if (first) {
                                    dataSet.getNews().secondNews = newsItems.toArray(new String[0]);
                                } else {
                                    dataSet.getNews().firstNews = newsItems.toArray(new String[0]);
                                }
                                first = true;
                            }
                        }
                    }
                    // lastUpdate keeps the download time when the key is absent, and falls back to
                    // the current time if parsing fails.
                    if (map.containsKey("lastUpdate")) {
                        try {
                            lastUpdate = new SimpleDateFormat(ReplacementManager.LAST_UPDATE_PARSE_PATTERN, Locale.GERMANY).parse(String.valueOf(map.get("lastUpdate")));
                            Log.d(TAG, "doInBackground: lastUpdate:" + map.get("lastUpdate"));
                        } catch (ParseException e) {
                            e.printStackTrace();
                            lastUpdate = new java.util.Date();
                        }
                    }

                }
            }
            dataSet.setReplacements(replacements);
            dataSet.setLastUpdate(lastUpdate);
            // Stored before offline mode is cleared, so appendToRecyclerView in onPostExecute
            // reads this fresh data back from the file.
            writeData(dataSet);
            ReplacementManager.setOfflineMode(false);
            return dataSet;
        } catch (IOException e) {
            // An HTTP error status, a failed host lookup or a broken read counts as offline, as
            // above; error stays unset.
            e.printStackTrace();
            goOffline();
        } catch (Exception e) {
            e.printStackTrace();
            error = Errors.UNKNOWN;
        }
        return null;
    }

    @Override
    protected void onPostExecute(InformationDataSet informationDataSet) {
        super.onPostExecute(informationDataSet);
        Log.d(TAG, "onPostExecute: " + error);
        // After a boot there is no list: the task only schedules the update alarm again.
        if (action == Action.UPDATE_ALARM_MANAGER) {
            ReplacementManager.updateAlarmManager();
            return;
        }
        // A null result means goOffline already handled the display or an exception occurred; only
        // UNKNOWN produces a toast.
        if (informationDataSet == null) {
            if (error != null)
                if (error == Errors.UNKNOWN) {
                    Toast.makeText(getContext(), "Es ist ein Fehler aufgetreten", Toast.LENGTH_SHORT).show();
                    error = null;
                    // activity is null for tasks created through ReplacementManager.updateData, so
                    // finish is skipped there.
                    if (activity != null)
                        activity.finish();
                }
            return;
        }
        // GOTOMAIN only opens MainActivity; a null action or any other action redraws the list.
        if (action != null)
            if (action == Action.GOTOMAIN) {
                Intent intent = new Intent(getContext(), MainActivity.class);
                getContext().startActivity(intent);
                return;
            }
        Log.d(TAG, "onPostExecute: APPENDING");
        ReplacementManager.appendToRecyclerView();
    }

    /**
     * Sets offline mode and either opens MainActivity for GOTOMAIN, clearing the action, or
     * redisplays the stored data (UPDATE_ALARM_MANAGER leaves the list alone).
     */
    private void goOffline() {
        ReplacementManager.setOfflineMode(true);
        // Called from doInBackground, so this runs off the UI thread; appendToRecyclerView posts
        // its view work itself.
        if (action == Action.GOTOMAIN) {
            Intent intent = new Intent(getContext(), MainActivity.class);
            getContext().startActivity(intent);
            action = null;
        } else if (action != Action.UPDATE_ALARM_MANAGER) {
            ReplacementManager.appendToRecyclerView();
            Log.d(TAG, "doInBackground: " + ReplacementManager.isOfflineMode());
        }
    }

    private void writeData(InformationDataSet informationDataSet) {
        ReplacementManager.writeData(informationDataSet);
    }

    public boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Counts only an active network that is connected or connecting and is not a failover
        // connection; no active network means offline.
        return networkInfo != null && networkInfo.isConnectedOrConnecting() && !networkInfo.isFailover();
    }

    public Context getContext() {
        return context != null ? context : activity;
    }

    /**
     * Only UNKNOWN exists; IOExceptions go through goOffline instead of setting an error.
     */
    public enum Errors {
        UNKNOWN,
    }
}
