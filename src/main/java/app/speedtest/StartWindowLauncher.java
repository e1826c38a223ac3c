package app.speedtest;

/**
 * Each run creates a new bwmStart window and makes it visible.
 */
final class StartWindowLauncher implements Runnable {
	@Override
	public final void run() {
		new bwmStart().setVisible(true);
	}

}
