package app.speedtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StartFormDelegate implements ActionListener {
	private bwmStart owner;

	StartFormDelegate(final bwmStart owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.okButtonActionPerformed(e);
	}

}
