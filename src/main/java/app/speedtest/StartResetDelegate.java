package app.speedtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StartResetDelegate implements ActionListener {
	private bwmStart owner;

	StartResetDelegate(final bwmStart owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.backButtonActionPerformed(e);
	}

}
