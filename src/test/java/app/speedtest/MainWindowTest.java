/*
 * Tests parts of MeasurementWindow's single instance, fetched through MainWindow.getInstance, on
 * their own rather than through a whole measurement. Text printed to System.out reaches the log
 * area, which Save As writes to a file. Real ping runs fill the round-trip, latency, jitter and
 * loss values. CPU and memory alarms logged during a download are counted separately. The parallel
 * HTTP and FTP transfers end with zero bytes when the server is stopped.
 */
package app.speedtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.concurrent.FutureTask;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;

import app.speedtest2.RemoteListFetcher;

/** The measurement window's menu and log, its download steps, and the Linux ping parsing its measurements rest on. */
class MainWindowTest extends LoopbackTest {

	@Test
	void printedOutputFillsTheLogThatSaveAsWritesAndExitCloses() throws Exception {
		MainWindow form = Ui.onEdt(MainWindow::getInstance);
		Ui.onEdt(() -> {
			form.setVisible(true);
			return null;
		});
		// Plain System.out output shows up in the window's log area, which is what Save As writes.
		System.out.println("zapis mjerenja za spremanje");
		Ui.waitFor(() -> form.logArea.getText().contains("zapis mjerenja za spremanje"), 10000, "the log area");
		File saved = new File("target/spremljeni_log");
		// Save As appends ".txt" to the chosen name, so any older file with that name is deleted
		// first; the later read then sees only this save.
		new File(saved.getPath() + ".txt").delete();

		// Menu 0, item 0 is Save As, and item 1, used below, is Exit.
		Ui.click(form.getJMenuBar().getMenu(0).getItem(0));
		// showingDialog(null) matches any showing dialog; the one holding a JFileChooser is the
		// save dialog.
		Ui.waitFor(() -> Ui.showingDialog(null) != null
				&& Ui.find(Ui.showingDialog(null), JFileChooser.class) != null, 10000, "the file chooser");
		JDialog chooserDialog = Ui.showingDialog(null);
		JFileChooser chooser = Ui.find(chooserDialog, JFileChooser.class);
		Ui.onEdt(() -> {
			chooser.setSelectedFile(saved.getAbsoluteFile());
			chooser.approveSelection();
			return null;
		});
		assertTrue(Ui.dialog(10000).contains("The Message was Saved Successfully!"));
		assertTrue(Ui.read(new File(saved.getPath() + ".txt")).contains("zapis mjerenja za spremanje"));

		Ui.click(form.getJMenuBar().getMenu(0).getItem(1));
		Ui.waitFor(() -> !form.isDisplayable(), 10000, "File > Exit to close the window");
		// Exit only closes the window: no System.exit status was trapped.
		assertEquals(null, Ui.TRAP.status);
	}

	@Test
	void linuxPingOutputGivesRttLatencyJitterAndLoss() throws Exception {
		PingRttTest rtt = new PingRttTest("http://localhost/", 4);
		rtt.ping();
		assertTrue(rtt.getAvgRtt() > 0, "average round trip of 4 real pings");

		MainWindow form = Ui.onEdt(MainWindow::getInstance);
		// Starting from -1 proves that runPing set both values.
		form.setLatency(-1);
		form.setJitter(-1);
		new PingJitterTest().runPing();
		assertTrue(form.getLatency() > 0, "latency: half the average of 30 pings");
		assertTrue(form.getJitter() >= 0, "jitter: the mean deviation");
		assertEquals("0%", form.getLostPackets());
	}

	@Test
	void cpuAndMemoryAlarmsDuringTheDownloadAreCountedApart() throws Exception {
		String id = ContinueCycleTest.seed("50", 0)[0];
		String mid = Ui.query(13, 1, id, 11, "2026-01-01 10:00:00");
		MainWindow form = Ui.onEdt(MainWindow::getInstance);
		form.setCycleId(id);
		// cnDownload blocks until the download ends, so it runs on its own thread while this one
		// logs alarms into it.
		Thread download = new Thread(() -> form.cnDownload(Long.parseLong(mid)));
		download.start();
		// Two seconds in, the download is under way when the alarms arrive.
		Thread.sleep(2000);
		form.logChar('c');
		form.logChar('c');
		form.logChar('m');
		download.join();
		String log = Ui.read(LOG);
		// Two 'c' alarms reach the threshold, and query 14 stores warning 7 in slot 8 for this
		// measurement.
		assertTrue(log.contains("q14 [1]=" + id + " [2]=" + mid + " [8]=7 -> 1"), "two CPU alarms: warning 7");
		// A single 'm' alarm stores no warning 8.
		assertFalse(log.contains("[2]=" + mid + " [8]=8 "), "one memory alarm: no warning 8");
	}

	@Test
	void parallelDownloadsTakeTheAskedNumberOfUrlsAndEndWithoutAList() throws Exception {
		// While the server runs, the list yields exactly the 3 lines asked for.
		assertEquals(3, new RemoteListFetcher().fetchRandomLines("/http.txt", 3).size());
		MainWindow form = Ui.onEdt(MainWindow::getInstance);
		Ui.stop(standIn);
		try {
			// no server: no list of URLs, so no transfer starts
			ParallelTransfer http = new ParallelTransfer(form);
			// The HTTP transfer runs in a FutureTask on another thread, alongside the FTP one, and
			// its result is read afterwards.
			FutureTask<Boolean> httpRun = new FutureTask<>(http::execute);
			new Thread(httpRun).start();
			ParallelFtpTest ftp = new ParallelFtpTest(form);
			assertTrue(ftp.runParallelTest());
			assertTrue(httpRun.get());
			// Without a URL list neither transfer moves any bytes, though both still report
			// success.
			assertEquals(0, http.totalBytes + ftp.totalBytes);
			assertEquals(0, http.averageSpeed + ftp.averageSpeed);
		} finally {
			// Restarts the server in finally, so later tests in this class find it running even if
			// the test fails.
			standIn = Ui.standIn("2.0", LOG);
		}
	}
}
