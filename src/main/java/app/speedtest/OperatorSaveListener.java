/*
 * Saves the operator chosen in the complaint dialog's list for the cycle when OK is pressed. Query
 * 48 looks up the operator id from its 1-based list number, and query 47 stores both values for
 * the cycle.
 */
package app.speedtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

final class OperatorSaveListener implements ActionListener {
	private ComplaintDialog dialog;
	private final JComboBox operatorBox;
	private final String cycleId;

	OperatorSaveListener(final ComplaintDialog dialog, final JComboBox operatorBox, final String cycleId) {
		this.dialog = dialog;
		this.operatorBox = operatorBox;
		this.cycleId = cycleId;
	}

	// Ok pritisnuta za potvrdu odabira operatora
	@Override
	public final void actionPerformed(ActionEvent arg0) {
		Object[] type48 = new Object[32];
		type48[0] = 48;  // query 48 looks up the operator by its number in the list
		// The combo index is 0-based while the queries count from 1, so index 2 becomes "3", and
		// no selection (-1) becomes "0".
		final int operatorbox = this.operatorBox.getSelectedIndex() + 1;
		dialog.operatorIndex = Integer.toString(operatorbox);
		type48[26] = dialog.operatorIndex;

		// A failed lookup is stored as the text "null", and that value is still saved by query 47.
		dialog.operatorId = String.valueOf(ArpScanner.callService(
				dialog.webService, "executeSQLQuery", type48));

		final String operatorId = dialog.operatorId;

		try {
			// Query 47 saves the chosen operator for this cycle
			Object[] type47 = new Object[32];
			type47[0] = 47;
			type47[26] = dialog.operatorIndex;
			type47[20] = operatorId;
			type47[1] = this.cycleId;
		
			// Its answer is not checked, so "OK !" shows whenever no exception escapes the call.
			ArpScanner.callService(dialog.webService, "executeSQLQuery", type47);
			JOptionPane.showMessageDialog(null, "OK !", "Operator", JOptionPane.INFORMATION_MESSAGE);

		} catch (Exception e4) {
			JOptionPane.showMessageDialog(null, "Greska prilikom upisa operatora !", "Greska", JOptionPane.ERROR_MESSAGE);
			return;
		}

	}

}
