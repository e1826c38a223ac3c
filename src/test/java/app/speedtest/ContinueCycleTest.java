/*
 * Tests continuing a cycle from the identifier screen, with cycles made by seed directly through
 * the program's SOAP client rather than through the start window. seed sets the contracted speed,
 * the stored measured speeds and a number of measurements begun without a result. These three
 * inputs choose which path the program takes after the key is accepted. A wrong or empty key is
 * refused. An open cycle opens the measurement window, unless it has no measurements. A finished
 * cycle opens the complaint dialog or only a summary, and a cycle with too many begun measurements
 * is closed.
 */
package app.speedtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/** Continuing a cycle by its key, in each state the stand-in can report. */
class ContinueCycleTest extends LoopbackTest {

	/** A cycle registered as the start window does, with measurements stored as MeasurementThread does. */
	static String[] seed(String contractedSpeed, int unfinished, String... measuredSpeeds) {
		// The id returned by this first query is the cycle every following query refers to.
		String id = Ui.query(3, 3, "127.0.0.1", 4, "00:00:00:00:00:01");
		// The key is derived from the id, so each seeded cycle has a distinct key that
		// continueWith can enter.
		Ui.query(4, 1, id, 12, "kljuc" + id);
		// Slot 21 carries the contracted speed, which the measured speeds are compared with.
		Ui.query(5, 1, id, 13, "Ana", 14, "Horvat", 15, "Ilica 1", 16, "Zagreb", 20, "1", 21, contractedSpeed,
				27, "ana@example.hr", 31, "2020-01-01");
		// Each speed makes a measurement with query 13 and then stores its result in slot 6 of
		// query 21 under that measurement's id.
		for (String speed : measuredSpeeds) {
			String mid = Ui.query(13, 1, id, 11, "2026-01-01 10:00:00");
			Ui.query(21, 2, mid, 5, "", 6, speed, 7, "10,00", 22, "127.0.0.1", 23, "5");
		}
		// These measurements are begun without a stored result; six of them give "0 valid" and a
		// closed cycle.
		for (int i = 0; i < unfinished; i++) {
			Ui.query(13, 1, id, 11, "2026-01-01 10:00:00");
		}
		return new String[] { id, "kljuc" + id };
	}

	/** Enters the key on the identifier screen and presses Dalje. */
	static bwmStart continueWith(String key) throws Exception {
		bwmStart start = StartWindowTest.open();
		Ui.click(Ui.button(start, "Prihvati"));
		Ui.waitFor(() -> Ui.button(start, "OK") != null, 10000, "the choice screen");
		start.continueRadio.setSelected(true);
		Ui.click(Ui.button(start, "OK"));
		Ui.waitFor(() -> start.identifierField.isShowing(), 10000, "the identifier screen");
		start.identifierField.setText(key);
		Ui.click(Ui.button(start, "Dalje"));
		// Returns right after the click; callers then read whichever dialog the program shows.
		return start;
	}

	@Test
	void wrongOrMissingKeyIsRefused() throws Exception {
		bwmStart start = continueWith("nepostoji");
		assertTrue(Ui.dialog(10000).contains("Kriva šifra!"));
		start.identifierField.setText("");
		Ui.click(Ui.button(start, "Dalje"));
		assertTrue(Ui.dialog(10000).contains("Niste upisali identifikator!"));
		// Waits a second so any dialog that followed would have had time to appear.
		Thread.sleep(1000);
		assertEquals(null, Ui.showingDialog(JOptionPane.class), "nothing asked for an empty key");
		Ui.click(Ui.button(start, "Natrag"));
		Ui.waitFor(() -> Ui.button(start, "OK") != null, 10000, "the choice screen again");
		Ui.onEdt(() -> {
			start.dispose();
			return null;
		});
	}

	@Test
	void openCycleWithoutMeasurementsCannotBeContinued() throws Exception {
		// A cycle with no measurements at all cannot be continued, and the program exits with
		// status 0.
		continueWith(seed("50", 0)[1]);
		assertTrue(Ui.dialog(10000).contains("Nije moguće nastaviti ciklus jer u ovom ciklusu nema evidentiranih mjerenja !"));
		Ui.exits(0);
	}

	@Test
	void openCycleOpensTheMeasurementWindow() throws Exception {
		String[] cycle = seed("50", 0, "10,00");
		bwmStart start = continueWith(cycle[1]);
		assertTrue(Ui.dialog(10000).contains("U ovom ciklusu ima 1 važećih mjerenja"));
		MainWindow form = Ui.onEdt(MainWindow::getInstance);
		Ui.waitFor(() -> form.isShowing() && cycle[0].equals(form.getCycleId()), 20000, "the measurement window");
		// The start window is disposed once the measurement window has taken over.
		assertTrue(!start.isDisplayable());
		Ui.onEdt(() -> {
			form.setVisible(false);
			return null;
		});
	}

	@Test
	void finishedCycleSlowerThanContractedOpensTheComplaintDialog() throws Exception {
		// Speeds 10, 12.5 and 9 are all below the contracted 50, so the finished cycle leads to
		// the complaint dialog.
		String[] cycle = seed("50", 0, "10,00", "12,50", "9,00");
		continueWith(cycle[1]);
		assertTrue(Ui.dialog(10000).contains("U ovom ciklusu ima 3 važećih mjerenja"));
		Ui.waitFor(() -> Ui.showingDialog(ComplaintDialog.class) != null, 20000, "the complaint dialog");
		JDialog complaint = Ui.showingDialog(ComplaintDialog.class);
		assertEquals("Završen ciklus mjerenja, ciklusID:" + cycle[0], complaint.getTitle());
		assertTrue(Ui.button(complaint, "Preuzmi sva mjerenja u PDF-u") != null);
		Ui.onEdt(() -> {
			complaint.dispose();
			return null;
		});
	}

	@Test
	void finishedCycleAtContractedSpeedOnlyShowsTheSummary() throws Exception {
		// With a contracted speed of 5, all three speeds exceed it, so only a summary appears,
		// listing 12,50 Mbit/s as one of its cells.
		String[] cycle = seed("5", 0, "10,00", "12,50", "9,00");
		continueWith(cycle[1]);
		assertTrue(Ui.dialog(10000).contains("U ovom ciklusu ima 3 važećih mjerenja"));
		String summary = Ui.dialog(10000);
		assertTrue(summary.contains("niste ostvarili uvjete za prijavu") && summary.contains("<td>12,50 Mbit/s</td>"), summary);
		assertTrue(Ui.showingDialog(ComplaintDialog.class) == null);
	}

	@Test
	void cycleWithTooManyMeasurementsIsClosed() throws Exception {
		// Six begun measurements and no stored speeds.
		String[] cycle = seed("50", 6);
		continueWith(cycle[1]);
		assertTrue(Ui.dialog(10000).contains("U ovom ciklusu ima 0 važećih mjerenja"));
		assertTrue(Ui.dialog(10000).contains("Nije moguće dovršiti ciklus mjerenja"));
		// Query 10 on this cycle now answers "2", the state the program leaves the refused cycle
		// in.
		assertEquals("2", Ui.query(10, 1, cycle[0]));
	}
}
