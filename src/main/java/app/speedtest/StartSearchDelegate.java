package app.speedtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StartSearchDelegate implements ActionListener {
	private bwmStart owner;

	StartSearchDelegate(final bwmStart owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.nextButton2ActionPerformed(e);
	}

}
