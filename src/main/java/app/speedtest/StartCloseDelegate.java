package app.speedtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StartCloseDelegate implements ActionListener {
	private bwmStart owner;

	StartCloseDelegate(final bwmStart owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.cancelButton2ActionPerformed(e);
	}

}
