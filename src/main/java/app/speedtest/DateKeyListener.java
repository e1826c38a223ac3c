/*
 * On each key release, passes the event to the owning bwmStart window's checkDateInput for
 * validation.
 */
package app.speedtest;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class DateKeyListener extends KeyAdapter {
	private bwmStart owner;

	DateKeyListener(final bwmStart owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void keyReleased(KeyEvent e) {
		this.owner.checkDateInput(e);
	}

}
