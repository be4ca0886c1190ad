/*
 * Keeps the replacement plan, the news and the last-update time in static fields shared across the
 * app, and mirrors them in a private JSON file. ReplacementTask hands freshly downloaded data to
 * writeData. appendToRecyclerView then calls loadData, whose readJSON parses the file back into
 * dataSet, replacements and lastUpdate before the list, news and offline banner are posted to the
 * UI thread. The layout written by writeData and the order read by readJSON must match exactly: an
 * outer array holding a replacement array, a news object and a lastUpdate object. One of the init
 * methods has to run first, since reading, writing, preferences and toasts all need the stored
 * context or activity.
 */
package me.jonas.vertretungsplan;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import me.jonas.vertretungsplan.Adapter.DatesAdapter;
import me.jonas.vertretungsplan.Adapter.ReplacementsAdapter;
import me.jonas.vertretungsplan.Fragments.DatesFragment;
import me.jonas.vertretungsplan.Fragments.NewsFragment;
import me.jonas.vertretungsplan.Fragments.ReplacementFragment;

public class ReplacementManager {
    private static final String TAG = "RM";
    /**
     * Set by ReplacementTask after each fetch; appendToRecyclerView shows or hides the offline
     * banner from it.
     */
    private static boolean offlineMode = false;
    /**
     * Filled by readJSON; getLastUpdate re-reads the file while this is still null.
     */
    private static java.util.Date lastUpdate;
    private static String news;
    /**
     * Replaced wholesale by each readJSON that gets past parsing; it becomes an empty data set
     * when no file could be opened.
     */
    public static InformationDataSet dataSet;
    private static ArrayList<Replacement> replacements;
    /**
     * getContext prefers this over activity when both are set.
     */
    private static Context context;
    private static Activity activity;
    public static final String FILENAME = "data.json";
    /**
     * Shared with ReplacementTask, so the server's timestamp and the stored one are parsed with
     * the same pattern and German locale.
     */
    public static final String LAST_UPDATE_PARSE_PATTERN = "dd.MM.yyyy HH:mm:ss";

    /**
     * Stores the activity as both activity and context and then schedules the update alarm, so
     * calling it again reschedules with the current interval preference.
     */
    public static void init(Activity activity) {
        ReplacementManager.activity = activity;
        ReplacementManager.context = activity;
        ReplacementManager.updateAlarmManager();
    }

    /**
     * Only swaps the context; activity stays as it was and no alarm is scheduled.
     */
    public static void init(Context context) {
        ReplacementManager.context = context;
    }

    /**
     * Reads the file on the calling thread, then posts the view updates; activity must be
     * non-null, as runOnUiThread is called on it directly. The news list is refreshed only while
     * NewsFragment has an instance that is not detached.
     */
    public static void appendToRecyclerView() {
        ReplacementManager.loadData();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.refreshLayout.setRefreshing(false);
                ReplacementFragment.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                ReplacementsAdapter adapter = new ReplacementsAdapter(ReplacementManager.getReplacements(), getActivity());
                ReplacementFragment.recyclerView.setAdapter(adapter);
                ReplacementFragment.recyclerView.setHasFixedSize(true);
                ReplacementFragment.recyclerView.setNestedScrollingEnabled(true);
                if (NewsFragment.instance != null && !NewsFragment.instance.isDetached()) {
                    Log.d(TAG, "run: Success");
                    NewsFragment.instance.setRecyclerView(dataSet);
                }
                if (isOfflineMode()) {
                    MainActivity.offline.setVisibility(View.VISIBLE);
                } else {
                    MainActivity.offline.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Nothing is shown while DatesFragment has no recycler view; that check happens on the UI
     * thread, when the posted runnable runs.
     */
    public static void appendToDatesView(final ArrayList<Date> dates) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (DatesFragment.recyclerView != null) {
                    DatesFragment.recyclerView.setLayoutManager(new LinearLayoutManager(ReplacementManager.getActivity()));
                    DatesFragment.recyclerView.setAdapter(new DatesAdapter(dates));
                    DatesFragment.recyclerView.setHasFixedSize(true);
                    DatesFragment.recyclerView.setNestedScrollingEnabled(true);
                }
            }
        });
    }

    public static void loadData() {
        readJSON();
        Log.d(TAG, "loadData: " + isOfflineMode());
    }

    public static void updateData() {
        updateData(null);
    }

    /**
     * The conditional expression has type Context, so the ReplacementTask(Context, Action)
     * constructor is always chosen; the task's activity field stays null and its getContext
     * returns whichever object was passed here.
     */
    public static void updateData(Action action) {
        new ReplacementTask((context != null ? context : activity), action).execute();
    }

    public static void updateAlarmManager() {
        ReplacementManager.init(context);
        // The preference holds milliseconds as text; the default 300000 is five minutes. A
        // non-numeric value throws NumberFormatException.
        int interval = Integer.parseInt(getPreferences().getString("pref_update_interval", "300000"));
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, NotificationService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so
        // AlarmManager replaces the earlier alarm instead of adding another one.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The first run comes one interval from now and then repeats roughly every interval;
        // inexact alarms let the system batch the wake-ups.
        if (manager != null)
            manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, pendingIntent);

    }

    /**
     * Writes the layout readJSON expects: [[replacement, ...], {"news": [first, [firstNews...],
     * second, [secondNews...]]}, {"lastUpdate": "dd.MM.yyyy HH:mm:ss"}]. An IOException partway is
     * only printed.
     */
    public static void writeData(InformationDataSet informationDataSet) {
        try {
            Log.d(TAG, "writeData: informationDataSet: " + informationDataSet.toString());
            JsonWriter writer = getJsonWriter();

            writer.beginArray();
            writer.beginArray();
            for (Replacement replacement : informationDataSet.getReplacements()) {
                writeReplacement(writer, replacement);
            }
            writer.endArray();

            writer.beginObject();
            writer.name("news");
            writer.beginArray();
            writer.value(informationDataSet.getNews().first);
            writer.beginArray();
            for (String string : informationDataSet.getNews().firstNews) {
                writer.value(string);
            }
            writer.endArray();
            writer.value(informationDataSet.getNews().second);
            writer.beginArray();
            for (String string : informationDataSet.getNews().secondNews) {
                writer.value(string);
            }
            writer.endArray();
            writer.endArray();
            writer.endObject();


            Log.d(TAG, "writeData: lastUpdate:" + informationDataSet.getLastUpdate());
            writer.beginObject();
            // Formatted with the shared pattern and German locale, the same pair that readJSON and
            // ReplacementTask parse with.
            writer.name("lastUpdate").value(new SimpleDateFormat(LAST_UPDATE_PARSE_PATTERN, Locale.GERMANY).format(informationDataSet.getLastUpdate()));
            writer.endObject();

            writer.endArray();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null replacement is written as an empty object {}, which readReplacement turns into an
     * entry whose seven fields are all "". Null fields are written as JSON null, so they come back
     * as null rather than "".
     */
    private static void writeReplacement(JsonWriter writer, Replacement replacement) {
        try {
            writer.beginObject();
            if (replacement != null) {
                if (replacement.getGrade() == null) {
                    writer.name("grade").nullValue();
                } else
                    writer.name("grade").value(replacement.getGrade());

                if (replacement.getHour() == null) {
                    writer.name("hour").nullValue();
                } else
                    writer.name("hour").value(replacement.getHour());

                if (replacement.getAway() == null) {
                    writer.name("away").nullValue();
                } else
                    writer.name("away").value(replacement.getAway());

                if (replacement.getRepresentative() == null) {
                    writer.name("representative").nullValue();
                } else
                    writer.name("representative").value(replacement.getRepresentative());

                if (replacement.getRoom() == null) {
                    writer.name("room").nullValue();
                } else
                    writer.name("room").value(replacement.getRoom());

                if (replacement.getInfo() == null) {
                    writer.name("info").nullValue();
                } else
                    writer.name("info").value(replacement.getInfo());

                if (replacement.getAddable() == null) {
                    writer.name("addable").nullValue();
                } else
                    writer.name("addable").value(replacement.getAddable());
            }
            writer.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds every result in locals and copies them into the static fields only at the end, so an
     * IOException, IllegalStateException or ParseException leaves the previous data in place. When
     * no reader can be opened, the statics become an empty list, an empty data set and a null
     * date.
     */
    @SuppressWarnings("ConstantConditions")
    private static void readJSON() {
        try {
            JsonReader reader = getJsonReader();

            ArrayList<Replacement> base = new ArrayList<>();
            ArrayList<Replacement> notBase = new ArrayList<>();
            ArrayList<Replacement> replacements = new ArrayList<>();
            InformationDataSet dataSet = new InformationDataSet();
            java.util.Date lastUpdate = null;

            if (reader != null) {
                reader.beginArray();

                reader.beginArray();
                // Entries up to and including the first one with a null grade go to base, and
                // later ones go to notBase. Example: grades 5a, null, 6b give base [5a, null] and
                // notBase [6b], which are joined back as 5a, null, 6b.
                boolean newGrade = false;
                while (reader.hasNext()) {
                    Replacement replacement = readReplacement(reader);
                    Log.d(TAG, "readJSON: " + replacement);
                    if (replacement != null)
                        if (newGrade) {
                            notBase.add(replacement);
                        } else {
                            base.add(replacement);
                            if (replacement.getGrade() == null)
                                newGrade = true;
                        }
                }
                reader.endArray();


                // The news object must be empty or hold news as its first member; any other first
                // name is consumed without its value, and endObject then throws
                // IllegalStateException.
                reader.beginObject();
                if (reader.hasNext() && reader.nextName().equals("news")) {
                    reader.beginArray();
                    // Mirrors writeData: a heading string, its item array, a second heading and
                    // its item array, in exactly that order; nextString throws on any other token.
                    dataSet.getNews().first = reader.nextString();

                    reader.beginArray();
                    ArrayList<String> strings = new ArrayList<>();

                    while (reader.hasNext())
                        strings.add(reader.nextString());

                    reader.endArray();

                    dataSet.getNews().firstNews = strings.toArray(new String[0]);

                    dataSet.getNews().second = reader.nextString();

                    reader.beginArray();
                    strings = new ArrayList<>();

                    while (reader.hasNext())
                        strings.add(reader.nextString());

                    reader.endArray();

                    dataSet.getNews().secondNews = strings.toArray(new String[0]);

                    reader.endArray();
                }
                reader.endObject();


                reader.beginObject();
                if (reader.hasNext() && reader.nextName().equals("lastUpdate")) {
                    // A malformed date throws ParseException, which skips the assignments below,
                    // so all statics keep their old values.
                    lastUpdate = new SimpleDateFormat(LAST_UPDATE_PARSE_PATTERN, Locale.GERMANY).parse(reader.nextString());
                    dataSet.setLastUpdate(lastUpdate);
                }
                reader.endObject();

                reader.endArray();
                reader.close();

                replacements.addAll(base);
                replacements.addAll(notBase);
                Log.d(TAG, "readJSON: COMPLETE DATA" + replacements);
            }
            ReplacementManager.dataSet = dataSet;
            ReplacementManager.replacements = replacements;
            ReplacementManager.news = news;
            ReplacementManager.lastUpdate = lastUpdate;

        } catch (IOException e) {
            // Read failures, including an empty or malformed file, are reported as a connection
            // problem and close the activity if one is set.
            e.printStackTrace();
            showToast("Bitte stelle eine stabile Internetverbindung her");
            if (activity != null) {
                activity.finish();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            showToast("Bitte stelle eine stabile Internetverbindung her");
            if (activity != null) {
                activity.finish();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys absent from the object keep the default "", while JSON nulls become null through
     * getStringValue; so a missing grade reads as "" and an explicit null grade reads as null.
     */
    private static Replacement readReplacement(JsonReader reader) throws IOException, IllegalStateException {
        String grade = "";
        String hour = "";
        String away = "";
        String representative = "";
        String room = "";
        String info = "";
        String addable = "";

        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();
            String value = getStringValue(reader);
            Log.d(TAG, "readReplacement: " + name + " | " + value);
            if (name.equals("grade")) {
                grade = value;
            } else if (name.equals("hour")) {
                hour = value;
            } else if (name.equals("away")) {
                away = value;
            } else if (name.equals("representative")) {
                representative = value;
            } else if (name.equals("room")) {
                room = value;
            } else if (name.equals("info")) {
                info = value;
            } else if (name.equals("addable")) {
                addable = value;
            } else {
                reader.skipValue();
            }
        }

        reader.endObject();

        Replacement replacement = new Replacement(grade, hour, away, representative, room, info, addable);
        Log.d(TAG, "readReplacement: complete object: " + replacement);
        return replacement;
    }

    /**
     * Numbers come back as their text form; booleans, arrays or objects make nextString throw
     * IllegalStateException.
     */
    private static String getStringValue(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        Log.d(TAG, "getStringValue: " + token);
        if (token == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        return reader.nextString();
    }

    /**
     * openFileInput looks in the app's private files directory and throws FileNotFoundException
     * when the file is absent, which shows the first-start toast and returns null; readJSON then
     * stores empty data.
     */
    private static JsonReader getJsonReader() {
        try {
            if (getContext() == null)
                return null;
            if (!new File(getContext().getFilesDir() + FILENAME).exists()) {
                new File(getContext().getFilesDir() + FILENAME).createNewFile();
            }
            FileInputStream inputStream = getContext().openFileInput(FILENAME);
            return new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
        } catch (FileNotFoundException e) {
            showToast("Beim ersten Start ist eine stabile Internetverbindung nötig");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * readJSON may run on a background thread, so the toast is shown on the main thread.
     */
    private static void showToast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * openFileOutput with MODE_PRIVATE truncates data.json, so each writeData starts the file
     * afresh; null is returned on any failure.
     */
    private static JsonWriter getJsonWriter() {
        try {
            if (!new File(getContext().getFilesDir() + FILENAME).exists()) {
                new File(getContext().getFilesDir() + FILENAME).createNewFile();
            }
            FileOutputStream outputStream = getContext().openFileOutput(FILENAME, Context.MODE_PRIVATE);
            return new JsonWriter(new OutputStreamWriter(outputStream, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        ReplacementManager.activity = activity;
    }

    public static String getNews() {
        return news;
    }

    /**
     * Reads the file lazily when no date is loaded yet; if the file holds no lastUpdate, each call
     * reads it again and still returns null.
     */
    public static java.util.Date getLastUpdate() {
        if (lastUpdate == null)
            readJSON();
        return lastUpdate;
    }

    public static ArrayList<Replacement> getReplacements() {
        return replacements;
    }

    public static boolean isOfflineMode() {
        return offlineMode;
    }

    public static void setOfflineMode(boolean offlineMode) {
        ReplacementManager.offlineMode = offlineMode;
    }

    /**
     * Returns null before any init or setActivity call.
     */
    public static Context getContext() {
        return context != null ? context : activity;
    }

    public static boolean isInitialized() {
        return ReplacementManager.context != null || ReplacementManager.activity != null;
    }

    /**
     * Uses the context field only, unlike getContext, so one of the init methods must have run,
     * not just setActivity.
     */
    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(ReplacementManager.context);
    }

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
