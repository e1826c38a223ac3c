/*
 * Forwards each action event to the bwmStart choice-cancel handler, keeping one small listener
 * class per button of that window.
 */
package app.speedtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ChoiceCancelActionListener implements ActionListener {
	private bwmStart owner;

	ChoiceCancelActionListener(final bwmStart owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.choiceCancelButtonActionPerformed(e);
	}

}
