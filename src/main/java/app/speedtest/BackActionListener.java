/*
 * Passes each action event it receives to the owning bwmStart window's back-button handler and
 * does nothing else.
 */
package app.speedtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BackActionListener implements ActionListener {
	private bwmStart owner;

	BackActionListener(final bwmStart owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.backButtonActionPerformed(e);
	}

}
