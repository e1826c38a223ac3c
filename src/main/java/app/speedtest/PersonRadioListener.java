/*
 * Forwards each action event from the person radio option to the owning bwmStart window's
 * personRadioActionPerformed handler.
 */
package app.speedtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PersonRadioListener implements ActionListener {
	private bwmStart owner;

	PersonRadioListener(final bwmStart owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.personRadioActionPerformed(e);
	}

}
