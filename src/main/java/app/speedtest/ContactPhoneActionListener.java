/*
 * Action listener for a contact-phone field that keeps its owner window but ignores every event it
 * receives.
 */
package app.speedtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ContactPhoneActionListener implements ActionListener {
	private bwmStart owner;

	ContactPhoneActionListener(final bwmStart owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// Placeholder
	}

}
