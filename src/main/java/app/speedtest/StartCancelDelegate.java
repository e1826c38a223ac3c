package app.speedtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StartCancelDelegate implements ActionListener {
	private bwmStart owner;

	StartCancelDelegate(final bwmStart owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.cancelButtonActionPerformed(e);
	}

}
