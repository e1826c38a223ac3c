package app.speedtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StartConfirmDelegate implements ActionListener {
	private bwmStart owner;

	StartConfirmDelegate(final bwmStart owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.acceptButtonActionPerformed(e);
	}

}
