package me.jonas.vertretungsplan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;

/**
 * Entry activity: decides between the login screen and loading the substitution plan, and locks
 * small screens to portrait.
 */
public class SplashScreen extends AppCompatActivity {

    public static final String PREFERENCES = "mPRefs";
    public static final String LOGINSTATUS = "isLogedIn";
    public static final String CLASS = "pref_general_grade";
    public static final String TAG = "SplashScreen";
    private static SplashScreen instance;
    public static SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Must be set before checkLogin, because getPreferences and the login Intent read this
        // static field.
        SplashScreen.instance = this;
        ReplacementManager.init(this);
        Log.d(TAG, "run: Starting");

        if (!isConnected()) {
            checkLogin();
        } else {

            checkLogin();
        }
    }

    /**
     * Check if user is already logged in
     */
    public void checkLogin() {
        // oldPreferences is a separate private preferences file; the login flag that counts is read
        // from the default preferences below.
        final SharedPreferences oldPreferences = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor oldPreferencesEditor = oldPreferences.edit();
        editor = getPreferences().edit();

        // Copies the login flag of this old file into the default preferences once, while
        // "SWITCHED" is not yet set.
        if (oldPreferences.getBoolean(LOGINSTATUS, false) && !oldPreferences.getBoolean("SWITCHED", false)) {
            editor.putBoolean(LOGINSTATUS, true);
            oldPreferencesEditor.putBoolean("SWITCHED", true);
        }
        // Applied before the check, so a copied flag counts on this start.
        editor.apply();
        oldPreferencesEditor.apply();

        if (!getPreferences().getBoolean(LOGINSTATUS, false)) {
            startActivity(new Intent(instance, LoginActivity.class));
            finish();
        } else {
            // Without a login the activity finishes; otherwise it stays open while the data loads.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView tv = findViewById(R.id.loaderText);
                    tv.setText("Lade Vertretungsplan...");
                }
            });
            ReplacementManager.updateData(Action.GOTOMAIN);
        }
        // Screen sizes up to and including normal (phones and undefined sizes) are locked to
        // portrait; large and xlarge may rotate.
        if ((getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Get the SharedPreference of this Context
     * @return the SharedPreference
     */
    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(instance);
    }

    /**
     * False when there is no active network, or when the active one is a failover connection.
     */
    public boolean isConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting() && !activeNetwork.isFailover();
    }
}
