/*
 * Tests the start window's screens against the loopback server: terms, then choice, then the
 * new-cycle form or the identifier screen. open and openForm lead to those screens, fill enters a
 * complete form, and release sends one key event through a field's listeners. The tests check
 * exits with their status, the version check, the terms link, input checks on the speed and date
 * fields, and the creation of a cycle. That creation is checked in the query log, the key file and
 * the measurement window it opens.
 */
package app.speedtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.Test;

/** The start window's jobs against the stand-in on loopback: version check, terms, new cycle. */
class StartWindowTest extends LoopbackTest {

	/**
	 * Shows a new start window and returns at once, on the terms screen.
	 */
	static bwmStart open() throws Exception {
		bwmStart start = Ui.onEdt(bwmStart::new);
		Ui.onEdt(() -> {
			start.setVisible(true);
			return null;
		});
		return start;
	}

	static bwmStart openForm() throws Exception {
		bwmStart start = open();
		Ui.click(Ui.button(start, "Prihvati"));
		Ui.waitFor(() -> Ui.button(start, "OK") != null, 10000, "the choice screen");
		// The OK press with the continue radio left unselected leads to the new-cycle form.
		Ui.click(Ui.button(start, "OK"));
		Ui.waitFor(() -> start.firstNameField.isShowing(), 10000, "the form");
		return start;
	}

	@Test
	void termsThenChoiceAndBothOdustaniExit() throws Exception {
		bwmStart terms = open();
		Ui.click(Ui.button(terms, "Odustani"));
		// exits resets the trapped status, so the same test can wait for a second exit.
		Ui.exits(0);

		bwmStart start = open();
		Ui.click(Ui.button(start, "Prihvati"));
		Ui.waitFor(() -> Ui.button(start, "OK") != null, 10000, "the choice screen");
		// Accepting the terms asks the server for its time before the choice screen appears.
		assertTrue(Ui.read(LOG).contains("q6 -> "), "server time asked (query 6)");
		Ui.click(Ui.button(start, "Odustani"));
		Ui.exits(0);
	}

	@Test
	void differingVersionExitsWith128() throws Exception {
		// A server reporting version 1.0 differs from the program's version, so the check fails.
		Ui.stop(standIn);
		standIn = Ui.standIn("1.0", new File("target/standin-version.log"));
		try {
			// Built with invokeLater, so the version dialog the constructor shows does not block
			// this thread.
			SwingUtilities.invokeLater(bwmStart::new);
			assertTrue(Ui.dialog(20000).contains("Na serveru postoji novija verzija aplikacije !"));
			Ui.exits(128);
		} finally {
			Ui.stop(standIn);
			// Puts the 2.0 server back even if the test failed.
			standIn = Ui.standIn("2.0", LOG);
		}
	}

	@Test
	void termsLinkIsHandedToOpenUrl() throws Exception {
		bwmStart start = open();
		JEditorPane terms = Ui.find(start, JEditorPane.class);
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream before = System.err;
		System.setErr(new PrintStream(err, true));
		try {
			Ui.onEdt(() -> {
				// The event is fired directly on the pane, reaching its HyperlinkHandler without a
				// click.
				terms.fireHyperlinkUpdate(new HyperlinkEvent(terms, HyperlinkEvent.EventType.ACTIVATED,
						new URL("http://localhost/uvjeti.html")));
				return null;
			});
		} finally {
			System.setErr(before);
			Ui.onEdt(() -> {
				start.dispose();
				return null;
			});
		}
		// no browser here: Desktop refuses inside openUrl, which prints where it was called from
		String trace = err.toString();
		assertTrue(trace.contains("ComplaintDialog.openUrl") && trace.contains("HyperlinkHandler.hyperlinkUpdate"), trace);
	}

	@Test
	void newCycleIsRefusedIncompleteThenCreatedAndOpensMeasurementWindow() throws Exception {
		bwmStart start = openForm();
		// Back to the choice screen and forward again, to check the form can be reached a second
		// time.
		Ui.click(Ui.button(start, "Natrag"));
		Ui.waitFor(() -> Ui.button(start, "OK") != null, 10000, "the choice screen again");
		Ui.click(Ui.button(start, "OK"));
		Ui.waitFor(() -> start.firstNameField.isShowing(), 10000, "the form again");
		Ui.click(Ui.button(start, "Dalje"));
		assertTrue(Ui.dialog(10000).contains("Popunite obavezna polja!"));
		// The fields may turn yellow only after the dialog is closed, so this waits for them.
		Ui.waitFor(() -> Color.yellow.equals(start.contractDateField.getBackground()), 5000, "the empty fields marked");
		assertEquals(Color.yellow, start.firstNameField.getBackground());
		assertEquals(Color.yellow, start.operatorBox.getBackground());
		assertEquals(Color.yellow, start.contractDateField.getBackground());

		fill(start, "Horvat");
		// The date loses its trailing dot, which the database write refuses, and the form stays
		// open.
		start.contractDateField.setText("1.1.2020");
		Ui.click(Ui.button(start, "Dalje"));
		assertTrue(Ui.dialog(20000).contains("Greška prilikom upisa u bazu !"), "a date without its last dot");
		assertTrue(start.firstNameField.isShowing() && !start.keyField.isShowing());

		// fill restores the full date "1.1.2020.", which is stored as 2020-01-01.
		fill(start, "Horvat");
		Ui.click(Ui.button(start, "Dalje"));
		Ui.waitFor(() -> start.keyField.isShowing(), 20000, "the key screen");
		String id = start.cycleId;
		String key = start.keyField.getText();
		// The generated key is eight characters long and is also logged as slot 12 of query 4.
		assertEquals(8, key.length());
		String log = Ui.read(LOG);
		assertTrue(log.contains("q3 [3]="), log);
		assertTrue(log.contains("q4 [1]=" + id) && log.contains("[12]=" + key + " -> 1"), log);
		assertTrue(log.contains("q48 [1]=" + id) && log.contains("[26]=2 -> 2"), log);
		assertTrue(log.contains("[13]=Ana [14]=Horvat [15]=Ilica 1 [16]=Zagreb") && log.contains("[20]=2 [21]=20")
				&& log.contains("[31]=2020-01-01 -> 1"), log);
		// The date in the file name is not known here, so every file matching the id and suffix is
		// read, and one of them must hold the key.
		File[] keyFiles = new File(System.getProperty("user.home"), "HAKOMetar")
				.listFiles((dir, name) -> name.startsWith(id + "_") && name.endsWith("_kljuc.txt"));
		boolean written = false;
		for (File f : keyFiles) {
			written |= Ui.read(f).equals(key);
		}
		assertTrue(written, "the key file " + id + "_<date>_kljuc.txt");

		// Dalje on the key screen disposes the start window and opens the measurement window for
		// the new cycle.
		Ui.click(Ui.button(start, "Dalje"));
		MainWindow form = Ui.onEdt(MainWindow::getInstance);
		Ui.waitFor(() -> form.isShowing() && id.equals(form.getCycleId()), 20000, "the measurement window");
		assertFalse(start.isDisplayable());
		Ui.onEdt(() -> {
			form.setVisible(false);
			return null;
		});
	}

	/**
	 * Fills every required field; an empty lastName leaves only that field missing on the person
	 * form.
	 */
	static void fill(bwmStart start, String lastName) throws Exception {
		Ui.onEdt(() -> {
			start.firstNameField.setText("Ana");
			start.lastNameField.setText(lastName);
			start.addressField.setText("Ilica 1");
			start.cityField.setText("Zagreb");
			start.operatorBox.setSelectedIndex(2);
			start.speedField.setText("20");
			start.contractDateField.setText("1.1.2020.");
			return null;
		});
	}

	@Test
	void speedAndDateInputChecks() throws Exception {
		bwmStart start = openForm();
		// "123" has three digits and "1a" has a letter; each is refused and the field is emptied.
		for (String refused : new String[] { "123", "1a" }) {
			start.speedField.setText(refused);
			release(start.speedField, '3');
			assertTrue(Ui.dialog(10000).contains("Morate upisati max. dvoznamenkasti broj!"));
			Ui.waitFor(() -> start.speedField.getText().isEmpty(), 5000, refused + " cleared");
		}
		start.speedField.setText("12");
		// On the EDT the listener runs before release returns, so the check below sees its final
		// result.
		Ui.onEdt(() -> release(start.speedField, '2'));
		assertEquals("12", start.speedField.getText());

		// The event is kept, so whether the listener consumed it can be checked.
		KeyEvent letter = release(start.contractDateField, 'x');
		assertTrue(Ui.dialog(10000).contains("Unesite datum u formatu '01.01.2017.'"));
		// Sent from the test thread, the event is dispatched later, so consumption is waited for.
		Ui.waitFor(letter::isConsumed, 5000, "the letter refused");
		for (char allowed : new char[] { '7', '.', '\b' }) {
			// A digit, a dot and backspace are allowed in the date and are not consumed.
			assertFalse(Ui.onEdt(() -> release(start.contractDateField, allowed)).isConsumed());
		}
		Ui.onEdt(() -> {
			start.dispose();
			return null;
		});
	}

	/** A key released in the field, sent through its listeners without waiting. */
	static KeyEvent release(Component field, char c) {
		// KEY_RELEASED carries only the character, with VK_UNDEFINED as its key code and no
		// modifiers.
		KeyEvent e = new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_UNDEFINED, c);
		if (SwingUtilities.isEventDispatchThread()) {
			field.dispatchEvent(e);
		} else {
			// Off the EDT the event is queued, so a modal dialog opened by the listener cannot
			// block the caller.
			SwingUtilities.invokeLater(() -> field.dispatchEvent(e));
		}
		return e;
	}

	@Test
	void personAndCompanyFormsAskForTheirOwnFields() throws Exception {
		bwmStart start = openForm();
		Ui.click(Ui.button(start, "pravna osoba"));
		Ui.waitFor(() -> "*Naziv firme:".equals(start.firstNameLabel.getText()), 5000, "the company form");
		assertFalse(start.lastNameField.isVisible());

		Ui.click(Ui.button(start, "fizička osoba"));
		Ui.waitFor(() -> "*Ime:".equals(start.firstNameLabel.getText()), 5000, "the person form");
		assertTrue(start.lastNameField.isVisible());
		// A person's form with an empty last name is refused, and only that field is marked
		// yellow.
		fill(start, "");
		Ui.click(Ui.button(start, "Dalje"));
		assertTrue(Ui.dialog(10000).contains("Popunite obavezna polja!"));
		Ui.waitFor(() -> Color.yellow.equals(start.lastNameField.getBackground()), 5000, "the last name marked");
		assertEquals(Color.white, start.firstNameField.getBackground());

		// The company form hides the last name and accepts the same data without it.
		Ui.click(Ui.button(start, "pravna osoba"));
		Ui.waitFor(() -> !start.lastNameField.isVisible(), 5000, "the company form");
		Ui.click(Ui.button(start, "Dalje"));
		Ui.waitFor(() -> start.keyField.isShowing(), 20000, "a company's cycle created without a last name");
		Ui.onEdt(() -> {
			start.dispose();
			return null;
		});
	}
}
