package app.speedtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ends the whole program on click; the dialog passed to the constructor is not stored or used.
 */
final class ExitListener implements ActionListener {
	ExitListener(final ComplaintDialog dialog) {}

	@Override
	public final void actionPerformed(ActionEvent arg0) {
		System.exit(0);
	}
}
