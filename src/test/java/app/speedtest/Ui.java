package app.speedtest;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.security.Permission;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Test helper: drives HAKOMetar's Swing windows, reads and closes its dialogs, traps System.exit. */
final class Ui {
	static final String STUB_JAR = "stubs/target/hakometar-stub.jar";
	static final String KEYSTORE = new File("stubs/target/localhost.p12").getAbsolutePath();
	static final ExitTrap TRAP = new ExitTrap();

	/** Records the status of System.exit and stops the exit. */
	static final class ExitTrap extends SecurityManager {
		/**
		 * Set on the thread that calls System.exit and polled from the test thread.
		 */
		volatile Integer status;

		@Override
		public void checkExit(int s) {
			// JFrame.setDefaultCloseOperation asks too: only a real exit is stopped
			for (StackTraceElement f : Thread.currentThread().getStackTrace()) {
				// Throwing here stops the exit. The status stays set until exits or closeAll
				// clears it.
				if (f.getClassName().equals("java.lang.Runtime") && f.getMethodName().equals("exit")) {
					status = s;
					throw new SecurityException("System.exit(" + s + ")");
				}
			}
		}

		/**
		 * Empty, so installing this trap restricts nothing but a real exit.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}
	}

	/** Starts the stand-in on this machine's loopback (ports 80, 443, 2121), its log in log. */
	static Process standIn(String version, File log) throws Exception {
		Process p = new ProcessBuilder("java", "-Dstub.version=" + version, "-jar", STUB_JAR)
				.redirectErrorStream(true).redirectOutput(log).start();
		// its own ready line: a stand-in left running elsewhere would hold the ports
		waitFor(() -> !p.isAlive() || log.exists() && read(log).contains("back end ready"), 30000, "the stand-in");
		// If the process died, for instance because the ports were held, its log becomes the
		// failure message.
		org.junit.jupiter.api.Assertions.assertTrue(p.isAlive(), read(log));
		return p;
	}

	static void exits(int status) throws InterruptedException {
		waitFor(() -> TRAP.status != null, 10000, "System.exit");
		org.junit.jupiter.api.Assertions.assertEquals(status, TRAP.status);
		// Cleared so that the next call waits for a new exit.
		TRAP.status = null;
	}

	/**
	 * Disposes every window, as after a trapped exit nothing closes them; the one MainWindow of
	 * the program is only hidden and kept displayable, as its progress bar paints itself.
	 */
	static void closeAll() throws Exception {
		onEdt(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof MainWindow) {
					w.setVisible(false);
					w.pack();
				} else {
					w.dispose();
				}
			}
			return null;
		});
		TRAP.status = null;
	}

	static void stop(Process p) throws InterruptedException {
		p.destroy();
		p.waitFor();
	}

	static String read(File f) {
		try {
			return new String(java.nio.file.Files.readAllBytes(f.toPath()), java.nio.charset.StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/**
	 * Waits for the task on the event thread and rethrows its exception in the caller. It must not
	 * be called from the event thread, where invokeAndWait throws an Error.
	 */
	static <T> T onEdt(Callable<T> task) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	/** Clicks without waiting, as the handler may open a modal dialog. */
	static void click(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	static AbstractButton button(Container root, String text) {
		for (Component c : root.getComponents()) {
			// Only showing buttons count, so a label that also exists on a hidden screen finds the
			// screen now up. The result is null if there is none.
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()) && c.isShowing()) {
				return (AbstractButton) c;
			}
			if (c instanceof Container) {
				AbstractButton b = button((Container) c, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	static void waitFor(BooleanSupplier condition, long millis, String what) throws InterruptedException {
		// Polls every 100 ms on the calling thread. On timeout it fails with an AssertionError
		// naming what.
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(100);
		}
	}

	static JDialog showingDialog(Class<?> kind) {
		for (Window w : Window.getWindows()) {
			// A JOptionPane's dialog is a JDialog holding the pane, so asking for JOptionPane
			// matches any showing dialog that contains one. A null kind matches any showing
			// dialog.
			if (w instanceof JDialog && w.isShowing() && (kind == null || kind.isInstance(w)
					|| pane((JDialog) w) != null && kind == JOptionPane.class)) {
				return (JDialog) w;
			}
		}
		return null;
	}

	static JOptionPane pane(Container root) {
		return find(root, JOptionPane.class);
	}

	/** The first component of the kind in the window's tree, or null. */
	static <T> T find(Container root, Class<T> kind) {
		for (Component c : root.getComponents()) {
			if (kind.isInstance(c)) {
				return kind.cast(c);
			}
			if (c instanceof Container && find((Container) c, kind) != null) {
				return find((Container) c, kind);
			}
		}
		return null;
	}

	/** Waits for a message dialog, closes it and returns its title and text. */
	static String dialog(long millis) throws Exception {
		waitFor(() -> showingDialog(JOptionPane.class) != null, millis, "a message dialog");
		JDialog d = showingDialog(JOptionPane.class);
		String text = d.getTitle() + ": " + pane(d).getMessage();
		onEdt(() -> {
			d.dispose();
			return null;
		});
		return text;
	}

	/** Asks the stand-in one executeSQLQuery through the program's own SOAP client. */
	static String query(Object... numberAndPairs) {
		// p[0] is the query number and the rest come as (index, value) pairs, with indexes below
		// 32. For example, query(10, 1, "1000") sets p[0]=10 and p[1]="1000", and every other slot
		// stays null.
		Object[] p = new Object[32];
		p[0] = numberAndPairs[0];
		for (int i = 1; i < numberAndPairs.length; i += 2) {
			p[(Integer) numberAndPairs[i]] = numberAndPairs[i + 1];
		}
		return String.valueOf(ArpScanner.callService(ArpScanner.createService(), "executeSQLQuery", p));
	}
}
