package app.speedtest;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class StartKeyReleaseDelegate extends KeyAdapter {
	private bwmStart owner;

	StartKeyReleaseDelegate(final bwmStart owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void keyReleased(KeyEvent e) {
		this.owner.checkSpeedInput(e);
	}

}
