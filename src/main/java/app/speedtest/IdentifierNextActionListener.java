/*
 * Passes each action event to the bwmStart window's identifierNextButtonActionPerformed, which
 * handles the Next step after identifier entry.
 */
package app.speedtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class IdentifierNextActionListener implements ActionListener {
	private bwmStart owner;

	IdentifierNextActionListener(final bwmStart owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.identifierNextButtonActionPerformed(e);
	}

}
