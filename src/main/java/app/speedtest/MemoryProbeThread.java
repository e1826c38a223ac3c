/*
 * Thread that builds and starts a periodic memory monitor bound to the window's memory label, LED
 * and measurement id, then sets its own interrupt flag and ends.
 */
package app.speedtest;

final class MemoryProbeThread extends Thread {
        //Isti je ko i CPU thread
       private MainWindow owner;

          MemoryProbeThread(MainWindow owner) {
          this.owner = owner;
}
          @Override
          public final void run() {
          PeriodicMonitor pm = new PeriodicMonitor(300000, 500, 'm', owner.memValueLabel,owner.memLed,owner.measurementId);
          pm.start();
          this.interrupt();
}
}
