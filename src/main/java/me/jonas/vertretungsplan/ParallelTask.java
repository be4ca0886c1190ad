package me.jonas.vertretungsplan;

/**
 * This Class starts a Thread in the background and runs a Runnable once the Thread has finished
 */

public class ParallelTask {

    private Thread thread;
    private Runnable finished;
    public final static String TAG = "ParallelTask";

    public ParallelTask(Thread thread, Runnable finished) {
        this.finished = finished;
        this.thread = thread;
    }

    public void run() throws InterruptedException {
        // run() returns at once. finished runs on the helper thread, not the caller's thread, and
        // also after an interrupted wait.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (thread) {
                    // started while holding the monitor so the notify on thread exit cannot be missed
                    thread.start();
                    try {
                        thread.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    finished.run();
                }
            }
        }).start();
    }
}
