package app.speedtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StartActionDelegate implements ActionListener {
	private bwmStart owner;

	StartActionDelegate(final bwmStart owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.nextButton3ActionPerformed(e);
	}

}
