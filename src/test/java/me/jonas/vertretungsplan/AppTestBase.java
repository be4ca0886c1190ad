package me.jonas.vertretungsplan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import me.jonas.vertretungsplan.Fragments.NewsFragment;
import planserver.PlanServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the stand-in plan server of stubs/ on a copy of stubs/plan.json, and lets a test wait for
 * the app's AsyncTasks, follow the activities it starts and read what a screen shows.
 */
public abstract class AppTestBase {

    static final String SAMPLE_PLAN = System.getProperty("plan.data");
    static File plan;
    private static HttpsServer server;
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();
    private static final AtomicInteger running = new AtomicInteger();

    @BeforeClass
    public static void startServer() throws Exception {
        plan = File.createTempFile("plan", ".json");
        server = PlanServer.start(plan);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void resetPlan() throws Exception {
        setPlan(sample());
    }

    /**
     * A new process: the app's static fields are cleared, its files and preferences stay.
     */
    @Before
    public void resetApp() {
        // AsyncTasks run one after another on a background thread, as AsyncTask.execute does,
        // counted so that settle() knows when they have ended.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            BACKGROUND.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
        // The app keeps its state in static fields, which outlive a test in the same sandbox.
        ReplacementManager.setActivity(null);
        ReplacementManager.init((Context) null);
        ReplacementManager.setOfflineMode(false);
        ReflectionHelpers.setStaticField(ReplacementManager.class, "lastUpdate", null);
        NewsFragment.instance = null;
    }

    static String sample() throws Exception {
        return new String(Files.readAllBytes(new File(SAMPLE_PLAN).toPath()), StandardCharsets.UTF_8);
    }

    static void setPlan(String json) throws Exception {
        Files.write(plan.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs the main looper until the app's AsyncTasks have ended and their results are posted.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("the app's tasks did not end");
    }

    /**
     * Launches the activity that the app started last, as the system would, or null if none.
     */
    static Activity launchStarted() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) return null;
        Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        settle();
        return activity;
    }

    static String stored() throws Exception {
        return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), ReplacementManager.FILENAME).toPath()), StandardCharsets.UTF_8);
    }

    static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Starts the app as a logged-in user and returns the screen it opens once the plan is loaded.
     */
    static Activity startLoggedIn() throws Exception {
        preferences().edit().putBoolean(SplashScreen.LOGINSTATUS, true).commit();
        Robolectric.buildActivity(SplashScreen.class).setup();
        settle();
        return launchStarted();
    }

    interface Step {
        void run() throws Exception;
    }

    /**
     * Runs the step against a server that takes connections but never answers.
     */
    static void withSilentServer(Step step) throws Exception {
        stopServer();
        try (ServerSocket silent = new ServerSocket(443, 50, InetAddress.getLoopbackAddress())) {
            step.run();
        } finally {
            startServer();
        }
    }

    static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * The texts (and the hints of empty fields) of the shown views below the given one, a line each.
     */
    static String screen(View view) {
        StringBuilder text = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof EditText && ((EditText) view).getText().length() == 0 && ((EditText) view).getHint() != null) {
            text.append('[').append(((EditText) view).getHint()).append("]\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(screen(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
