/*
 * Action listener for a first-name field; it stores its owner window but ignores every event it
 * receives.
 */
package app.speedtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FirstNameActionListener implements ActionListener {
	private bwmStart owner;

	FirstNameActionListener(final bwmStart owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// Placeholder, no operation
	}

}
