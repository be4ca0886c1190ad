/*
 * Main screen that switches between the replacement, news and dates fragments from a bottom bar,
 * and offers settings and a website link from a drawer and the options menu. It also schedules the
 * repeating update check. onCreate stores itself and several views in static fields, which other
 * classes can reach, then wires the listeners, shows the replacement list and sets the alarm.
 * onResume re-initialises ReplacementManager and refreshes its alarm setup each time the screen
 * returns.
 */
package me.jonas.vertretungsplan;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Calendar;

import me.jonas.vertretungsplan.Fragments.DatesFragment;
import me.jonas.vertretungsplan.Fragments.NewsFragment;
import me.jonas.vertretungsplan.Fragments.ReplacementFragment;

public class MainActivity extends AppCompatActivity {

    /**
     * Each new MainActivity overwrites these static references in onCreate.
     */
    public static Context context;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private FrameLayout fragmentContainer;
    /**
     * The three fragments are created once per activity and reused by every bottom-bar switch.
     */
    private ReplacementFragment replacementFrag;
    private NewsFragment newsFrag;
    private DatesFragment datesFrag;
    public static BottomNavigationView bottomNav;
    public static SwipeRefreshLayout refreshLayout;
    public static Activity activity;
    public static Toolbar toolbar;
    public static TextView offline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ReplacementManager.setActivity(this);
        context = this;
        activity = this;
        toolbar = findViewById(R.id.toolbar1);
        bottomNav = findViewById(R.id.bottomNav);
        offline = findViewById(R.id.offline_mode);
        refreshLayout = findViewById(R.id.refresher);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navView);
        replacementFrag = new ReplacementFragment();
        newsFrag = new NewsFragment();
        datesFrag = new DatesFragment();

        setSupportActionBar(toolbar);
        // Drawer items open settings or show the plan website in a browser; the drawer closes
        // after any item is chosen.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                int id = menuItem.getItemId();
                if (id == R.id.settings) startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                if (id == R.id.website) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.plan-screen.example/info_screen/ws_vplan_stud.php?ok=school_screen&to=30&bs=10"));
                    startActivity(intent);
                }
                drawerLayout.closeDrawers();
                return true;
            }
        });

        // The replacement list is the first screen shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, replacementFrag).commit();

        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                // Animations follow direction: the list comes in from the right, dates come in
                // from the left, and news picks its enter side from the fragment currently shown.
                if (item.getItemId() == R.id.replacementList) {
                    transaction.setCustomAnimations(R.anim.frag_anim_enter_right, R.anim.frag_anim_exit_right);
                    transaction.replace(R.id.fragment_container, replacementFrag);
                }
                else if (item.getItemId() == R.id.news) {
                    // Checks the first fragment the manager holds: coming from the replacement
                    // list, news enters from the left.
                    if (fragmentManager.getFragments().get(0) instanceof ReplacementFragment) {
                        transaction.setCustomAnimations(R.anim.frag_anim_enter_left, R.anim.frag_anim_exit_left);
                    } else {
                        transaction.setCustomAnimations(R.anim.frag_anim_enter_right, R.anim.frag_anim_exit_left);
                    }
                    transaction.replace(R.id.fragment_container, newsFrag);
                }
                else if (item.getItemId() == R.id.dates) {
                    transaction.setCustomAnimations(R.anim.frag_anim_enter_left, R.anim.frag_anim_exit_left);
                    transaction.replace(R.id.fragment_container, datesFrag);
                }

                transaction.commit();
                return true;
            }
        });

        // Schedules NotificationService, which runs the update check, to start one minute from
        // now.
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(MainActivity.this, NotificationService.class);
        // Request code 0 with the same intent gives a matching PendingIntent each time, so a later
        // setRepeating replaces this alarm rather than adding another.
        PendingIntent pendingIntent = PendingIntent.getService(MainActivity.this, 0, i, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis() + 60 * 1000);
        // The interval is INTERVAL_FIFTEEN_MINUTES / 15 = 900000 / 15 = 60000 ms, which is one
        // minute; RTC_WAKEUP wakes the device for each run.
        manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES / 15, pendingIntent);

        // The offline banner shows the mode only at creation; nothing here updates it later.
        if (ReplacementManager.isOfflineMode()) offline.setVisibility(View.VISIBLE);
        else offline.setVisibility(View.GONE);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ReplacementManager.updateData();
            }
        });
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ReplacementManager.init(this);
        ReplacementManager.updateAlarmManager();
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen instead of finishing, so this activity stays in
        // its task.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to onBackPressed as soon as the key goes down.
        if (keyCode == KeyEvent.KEYCODE_BACK) onBackPressed();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Offers the same two actions as the drawer items.
        if (id == R.id.settings) startActivity(new Intent(this, SettingsActivity.class));
        if (id == R.id.website) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.plan-screen.example/info_screen/ws_vplan_stud.php?ok=school_screen&to=30&bs=10"));
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static helper that fades a view's background between two ARGB colors over 250 ms.
     * ArgbEvaluator blends each channel, so halfway from opaque black to opaque white gives a
     * gray.
     */
    public static void animColor(int startColor, int endColor, View view) {
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
        valueAnimator.setDuration(250);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progressValue = (int) animation.getAnimatedValue();
                view.setBackgroundColor(progressValue);
            }
        });
        valueAnimator.start();
    }

    /**
     * Uses the static activity set in onCreate; unlike DatesTask.isConnected, it does not reject
     * failover networks.
     */
    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }
}
