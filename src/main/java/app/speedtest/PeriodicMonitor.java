package app.speedtest;

import eu.hansolo.steelseries.extras.Led;

import java.util.Date;
import java.util.Timer;

import javax.swing.JLabel;

/**
 * klasa koja periodicki mjeri zauzece CPU-a ili memorije
 */
public final class PeriodicMonitor {

    private long periodMillis;
    private Timer timer;
    private MonitorTimerTask task;
    long lastRunTime;
    // once this much time has passed since start(), the task stops measuring
    long timeoutMillis = 5L * 60 * 1000;
    JLabel label;
    Led led;
    String measurementId;

    public PeriodicMonitor(long startDelay, long periodMillis, char valueType, JLabel label, Led led, String measurementId) {
        this.periodMillis = periodMillis;
        // The task is built once here. A TimerTask can be scheduled only once, so a second start()
        // on the same monitor throws IllegalStateException.
        task = new MonitorTimerTask(this, valueType);
        this.label = label;
        this.led = led;
        this.measurementId = measurementId;
    }

    /**
     * Start new task
     */
    public final void start() {
        timer = new Timer("TaskName");
        // This is set before scheduling, so the first run, due now, falls inside the timeout
        // window.
        lastRunTime = System.currentTimeMillis();
        Date executionDate = new Date(); // no params = now
        timer.scheduleAtFixedRate(task, executionDate, periodMillis);
    }
}
