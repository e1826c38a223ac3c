package app.speedtest;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class StartKeyReleaseDelegateAlt extends KeyAdapter {
	private bwmStart owner;

	StartKeyReleaseDelegateAlt(final bwmStart owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void keyReleased(KeyEvent e) {
		this.owner.checkDateInput(e);
	}

}
