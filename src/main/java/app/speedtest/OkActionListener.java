/*
 * Passes each action event to the owning bwmStart window's okButtonActionPerformed, which holds
 * the actual OK handling.
 */
package app.speedtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OkActionListener implements ActionListener {
	private bwmStart owner;

	OkActionListener(final bwmStart owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.okButtonActionPerformed(e);
	}

}
