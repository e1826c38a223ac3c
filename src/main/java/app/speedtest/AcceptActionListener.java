/*
 * Forwards each action event it receives to the bwmStart accept-button handler, so that window
 * keeps the logic.
 */
package app.speedtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AcceptActionListener implements ActionListener {
	private bwmStart owner;

	AcceptActionListener(final bwmStart owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.acceptButtonActionPerformed(e);
	}

}
