/*
 * Thread that builds and starts a periodic CPU monitor bound to the window's CPU label, LED and
 * measurement id, then sets its own interrupt flag and ends.
 */
package app.speedtest;

final class CpuProbeThread extends Thread {
        //Isti je ko i MEMORY thread
         private MainWindow owner;

          CpuProbeThread(MainWindow owner) {
          this.owner = owner;
}
          @Override
          public final void run() {
          PeriodicMonitor pm = new PeriodicMonitor(300000, 700, 'c', owner.cpuValueLabel,owner.cpuLed,owner.measurementId);
          pm.start();
          this.interrupt();
          }
}
