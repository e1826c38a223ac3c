/*
 * Seeds a cycle whose three measured speeds all lie below its contracted 50, then drives its
 * complaint dialog in order. Each step is checked somewhere outside the dialog: the operator
 * choice in the server's query log, the PDF by fetching it over HTTP, and the mail as a file in
 * the outbox. The second send proves a cycle is mailed at most once. Exit is checked through the
 * trapped System.exit.
 */
package app.speedtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

/** The complaint dialog of a finished cycle: operator, PDF report, mail, exit. */
class ComplaintDialogTest extends LoopbackTest {

	@Test
	void operatorPdfMailAndExit() throws Exception {
		// Index 0 of seed's result is the cycle id; the key at index 1 is not needed, since the
		// dialog is built directly.
		String id = ContinueCycleTest.seed("50", 0, "10,00", "12,50", "9,00")[0];
		ComplaintDialog dialog = Ui.onEdt(() -> new ComplaintDialog("poruka", "Završen ciklus", id, "1"));
		Ui.onEdt(() -> {
			dialog.setVisible(true);
			return null;
		});
		JComboBox<?> operators = Ui.find(dialog, JComboBox.class);
		// The seeded cycle stored operator "1" in slot 20, which the combo box shows as its first
		// entry.
		assertEquals(0, operators.getSelectedIndex(), "the registered operator, number 1");
		Ui.onEdt(() -> {
			operators.setSelectedIndex(2);
			return null;
		});
		Ui.click(Ui.button(dialog, "OK"));
		assertTrue(Ui.dialog(10000).contains("OK !"));
		// Selecting index 2 is logged with 3 in slots 20 and 26, so the stored number is one more
		// than the index.
		assertTrue(Ui.read(LOG).contains("q47 [1]=" + id + " [20]=3 [26]=3 -> 1"));

		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream before = System.err;
		// openUrl finds no browser here and prints a stack trace to System.err; catching it proves
		// the PDF button reached openUrl.
		System.setErr(new PrintStream(err, true));
		try {
			Ui.click(Ui.button(dialog, "Preuzmi sva mjerenja u PDF-u"));
			Ui.waitFor(() -> err.toString().contains("ComplaintDialog.openUrl"), 20000, "openUrl");
		} finally {
			System.setErr(before);
		}
		assertTrue(err.toString().contains("PdfDownloadListener.actionPerformed"));
		// The report is named after the cycle id, so this URL is found only if the PDF for this
		// very cycle was generated.
		try (InputStream pdf = new URL("http://localhost/prijave_operatoru/prigovor_na_brzinu_interneta_" + id + ".pdf")
				.openStream()) {
			assertEquals("%PDF", new String(pdf.readNBytes(4)));
		}

		Ui.click(Ui.button(dialog, "Pošalji prigovor (sva mjerenja u PDF-u) na mail operatora"));
		assertTrue(Ui.dialog(20000).contains("Mail je uspješno poslan operatoru!"));
		String mail = Ui.read(new File("stubs/target/data/outbox/prigovor_" + id + ".eml"));
		assertTrue(mail.contains("To: prigovori@telemach.example") && mail.contains("application/pdf"), mail);
		// The same button again must be refused, because this cycle's mail has already gone.
		Ui.click(Ui.button(dialog, "Pošalji prigovor (sva mjerenja u PDF-u) na mail operatora"));
		assertTrue(Ui.dialog(20000).contains("Mail je već poslan operatoru!"));

		Ui.click(Ui.button(dialog, "Izlaz"));
		Ui.exits(0);
	}
}
