/*
 * Passes each action event from its button to the owning bwmStart window's
 * keyNextButtonActionPerformed handler.
 */
package app.speedtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class KeyNextActionListener implements ActionListener {
	private bwmStart owner;

	KeyNextActionListener(final bwmStart owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.keyNextButtonActionPerformed(e);
	}

}
