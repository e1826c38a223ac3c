/*
 * Passes each action event straight to the owning bwmStart window's cancel-button handler; it
 * holds no state of its own.
 */
package app.speedtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelActionListener implements ActionListener {
	private bwmStart owner;

	CancelActionListener(final bwmStart owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.cancelButtonActionPerformed(e);
	}

}
