/*
 * Runnable that disables the window's start button and then calls the window's startTests on the
 * same thread.
 */
package app.speedtest;

final class DisableButtonTask implements Runnable {

    private MainWindow owner;

    DisableButtonTask(MainWindow owner) {
          this.owner = owner;
    }

     @Override
     public final void run() {
          owner.startButton.setEnabled(false);
          owner.startTests();
    }
}
