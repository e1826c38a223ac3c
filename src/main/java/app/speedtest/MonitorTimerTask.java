/*
 * Timer task that, on each run, refreshes a CPU or memory percentage into the owning
 * PeriodicMonitor's label and LED through its own SystemInfoReporter. Kind 'c' selects CPU and 'm'
 * memory; any other kind does nothing.
 */
package app.speedtest;

import java.util.TimerTask;

final class MonitorTimerTask extends TimerTask {

    private PeriodicMonitor owner;
    private char kind;
    /**
     * Each task gets a separate reporter, bound to MainWindow.getInstance() as its status panel.
     */
    private SystemInfoReporter reporter = new SystemInfoReporter(MainWindow.getInstance());

    public MonitorTimerTask(PeriodicMonitor owner, char kind) {
        this.owner = owner;
        this.kind = kind;
    }

    public final void run() {
        long currentTime = System.currentTimeMillis();
        // lastRunTime is set once by PeriodicMonitor.start(), so every run after the timeout
        // window (five minutes by default) returns without measuring.
        if (currentTime - owner.lastRunTime > owner.timeoutMillis) {
            return;
        }
        // report
        if (kind == 'c') {
            reporter.updateShortCpu(owner.label, owner.led, owner.measurementId);
        } else if (kind == 'm') {
            reporter.updateShortMem(owner.label, owner.led, owner.measurementId);
        }
    }
}
