package app.speedtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

final class PdfDownloadListener implements ActionListener {
	private ComplaintDialog dialog;
	private final String cycleId;

	PdfDownloadListener(final ComplaintDialog dialog, final String cycleId) {
		this.dialog = dialog;
		this.cycleId = cycleId;
	}

	// Download All details to a pdf file
	@Override
	public final void actionPerformed(ActionEvent arg0) {
		// Sent to the server as "putanja", built from user.home and the configured user directory.
		this.dialog.savePath = String.valueOf(System
				.getProperty("user.home"))
				+ System.getProperty("file.separator")
				+ ConfigKey.userDir.getValue();

		try {
			// prepare http post request, file = salji_prijavu_operatoru.php
			final ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>(3);
			nvps.add(new BasicNameValuePair("tip", "2"));
			nvps.add(new BasicNameValuePair("ciklusID", this.cycleId));
			nvps.add(new BasicNameValuePair("putanja", this.dialog.savePath));
			// Send the http post request
			final String response = this.dialog.apiClient.httpPost(
					"salji_prijavu_operatoru.php", nvps, -1);
			// Success reply is "1" preceded by a UTF-8 byte order mark read as single bytes
			String correctval = new StringBuilder("ï»¿1").toString();
			// On success the PDF is opened over plain http and named after the cycle: cycle 123
			// gives prigovor_na_brzinu_interneta_123.pdf.
			if (response.equals(correctval)) {
				// Open the generated PDF in the browser
				ComplaintDialog.openUrl("http://" + ConfigKey.appServerURL.getValue()
						+ "/prijave_operatoru/prigovor_na_brzinu_interneta_"
						+ this.cycleId + ".pdf");
			}
			else {
				// Message type 0 is JOptionPane.ERROR_MESSAGE.
				JOptionPane
				.showMessageDialog(
						null,
						new StringBuilder(
								"Neuspješno kreiranje datoteke sa izvještajem. Greška: ")
						.append(response).toString(),
						"Greška", 0);
			}
		} catch (Exception e1) {
			System.out.println(e1.toString());
			JOptionPane.showMessageDialog(null, "Neuspješno kreiranje datoteke sa izvještajem. Greška: " + e1, "Greška", 0);
		}
	}

}
