/*
 * Sends the complaint mail for one cycle when its button is pressed. Query 50 first refuses a
 * resend, then an HTTP POST of type 3 asks the server to send the mail. After a confirmed reply,
 * query 38 records the send for the cycle.
 */
package app.speedtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

final class ComplaintMailListener implements ActionListener {
	private ComplaintDialog dialog;
	private final String cycleId;

	ComplaintMailListener(final ComplaintDialog dialog, final String cycleId) {
		this.dialog = dialog;
		this.cycleId = cycleId;
	}

	@Override
	public final void actionPerformed(ActionEvent arg0) {
		/* Query 50 returns 1 when the mail for this cycle was already sent
		 *   to the operator; sending it again is refused.
		 */
		Object[] type50 = new Object[32];
		type50[0] = 50;
		type50[1] = this.cycleId;
		final String ans50 = String.valueOf(ArpScanner.callService(
				dialog.webService, "executeSQLQuery", type50));
		// A failed call yields "null", not "1", so sending still goes ahead when the check itself
		// fails.
		if (ans50.equals("1")) {
			// Prijava vec upisana u bazu
			JOptionPane.showMessageDialog(null,
					"Mail je već poslan operatoru!", "Obavijest",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// This path is stored on the dialog and sent to the server as the "putanja" parameter.
		dialog.savePath = String.valueOf(
				System.getProperty("user.home"))
				+ System.getProperty("file.separator")
				+ ConfigKey.userDir.getValue();

		try {
			// prepare http post request, file = salji_prijavu_operatoru.php
			final ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>(3);
			nvps.add(new BasicNameValuePair("tip", "3"));
			nvps.add(new BasicNameValuePair("ciklusID", this.cycleId));
			nvps.add(new BasicNameValuePair("putanja", dialog.savePath));
			final String response = this.dialog.apiClient.httpPost(
					"salji_prijavu_operatoru.php", nvps, -1);
			// Got response to request
			final String correctval = new StringBuilder("ï»¿1").toString();

			// Only this exact string, prefix included, counts as success, so a bare "1" reply is
			// reported as an error.
			if (!response.equals(correctval)) {
				JOptionPane
				.showMessageDialog(
						null,
						new StringBuilder(
								"Neuspješno slanje maila. Greška: ").append(
										response).toString(), "Greška",
										JOptionPane.ERROR_MESSAGE);
				return;
			}

			// Query 38 for this cycle once the mail was sent
			final Object[] type38 = new Object[32];
			type38[0] = 38;
			type38[1] = this.cycleId;
			// The answer is not checked, so the success message shows even if the record was not
			// written.
			ArpScanner.callService(dialog.webService, "executeSQLQuery", type38);

			JOptionPane.showMessageDialog(null,
					"Mail je uspješno poslan operatoru!", "Obavijest",
					JOptionPane.INFORMATION_MESSAGE);

		} catch (Exception e1) {
			System.out.println(e1.toString());
			JOptionPane.showMessageDialog(null, "Neuspješno slanje maila. Greška: " + e1, "Greška", JOptionPane.ERROR_MESSAGE);
			return;
		}
	}

}
