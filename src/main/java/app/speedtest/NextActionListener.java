/*
 * Forwards each action event to the bwmStart window's nextButtonActionPerformed, so the window's
 * own code handles the step.
 */
package app.speedtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NextActionListener implements ActionListener {
	private bwmStart owner;

	NextActionListener(final bwmStart owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.nextButtonActionPerformed(e);
	}

}
