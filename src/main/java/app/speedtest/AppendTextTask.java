/*
 * Runnable that, when run, appends the text it was built with to the owning window's log area.
 */
package app.speedtest;

final class AppendTextTask implements Runnable {

    private MainWindow owner;

    /** Text to append. */
    private final String text;

    AppendTextTask(MainWindow owner,String text) {
          this.owner = owner;

          this.text = text;
    }

    @Override
    public final void run() {
          owner.logArea.append(text);
    }
}
