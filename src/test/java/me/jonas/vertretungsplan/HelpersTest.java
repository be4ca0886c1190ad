/*
 * Unit tests of three helpers that need no server: ParallelTask's ordering of a thread and a
 * finish callback, the pages of ViewPagerAdapter, and MainActivity.animColor's timed background
 * blend. Unlike the other tests it does not extend AppTestBase, so no plan server is started and
 * no static app state is reset.
 */
package me.jonas.vertretungsplan;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import me.jonas.vertretungsplan.Adapter.ViewPagerAdapter;
import me.jonas.vertretungsplan.Fragments.NewsFragment;
import me.jonas.vertretungsplan.Fragments.ReplacementFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void parallelTaskRunsFinishedAfterThreadEnds() throws Exception {
        final AtomicBoolean threadDone = new AtomicBoolean();
        final AtomicBoolean finishedAfterThread = new AtomicBoolean();
        final CountDownLatch finished = new CountDownLatch(1);
        final Thread thread = new Thread(() -> {
            try {
                // During this pause threadDone is still false, so a callback run too early would
                // record false.
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
            threadDone.set(true);
        });
        // run is called on the test thread; the callback records whether the thread had both done
        // its work and died, and the latch lets the test wait up to five seconds for it.
        new ParallelTask(thread, () -> {
            finishedAfterThread.set(threadDone.get() && !thread.isAlive());
            finished.countDown();
        }).run();
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        assertTrue(finishedAfterThread.get());
    }

    @Test
    public void viewPagerAdapterHasReplacementAndNewsPages() {
        // No fragment manager is passed, as only count, items and titles are read, which this test
        // shows work without one.
        ViewPagerAdapter adapter = new ViewPagerAdapter(null, 2);
        assertEquals(2, adapter.getCount());
        assertTrue(adapter.getItem(0) instanceof ReplacementFragment);
        assertTrue(adapter.getItem(1) instanceof NewsFragment);
        assertEquals("Vertretungen", adapter.getPageTitle(0));
        assertEquals("Neuigkeiten", adapter.getPageTitle(1));
    }

    @Test
    public void animColorBlendsBackgroundOver250Milliseconds() {
        final View view = new View(RuntimeEnvironment.getApplication());
        final int[] colors = new int[2];
        // Samples are posted before animColor starts, at 120 and 230 ms of paused-looper time, to
        // catch the colour mid-blend from red toward blue.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> colors[0] = ((ColorDrawable) view.getBackground()).getColor(), 120);
        handler.postDelayed(() -> colors[1] = ((ColorDrawable) view.getBackground()).getColor(), 230);
        MainActivity.animColor(Color.RED, Color.BLUE, view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Red falls and blue rises between the samples, and red still above zero at 230 ms shows
        // the blend lasts past that; after 300 ms the background is exactly blue.
        assertTrue(Color.red(colors[0]) > Color.red(colors[1]) && Color.blue(colors[0]) < Color.blue(colors[1]));
        assertTrue(Color.red(colors[1]) > 0);
        assertEquals(Color.BLUE, ((ColorDrawable) view.getBackground()).getColor());
    }
}
