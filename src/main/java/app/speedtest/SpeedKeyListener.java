/*
 * On each key release, passes the event to the owning bwmStart window's checkSpeedInput for
 * validation.
 */
package app.speedtest;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class SpeedKeyListener extends KeyAdapter {
	private bwmStart owner;

	SpeedKeyListener(final bwmStart owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void keyReleased(KeyEvent e) {
		this.owner.checkSpeedInput(e);
	}

}
