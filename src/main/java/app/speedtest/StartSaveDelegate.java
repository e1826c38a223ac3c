package app.speedtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StartSaveDelegate implements ActionListener {
	private bwmStart owner;

	StartSaveDelegate(final bwmStart owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.nextButtonActionPerformed(e);
	}

}
