/*
 * Listens for input-method events on an identifier field, but both callbacks are empty, so text
 * and caret changes trigger nothing.
 */
package app.speedtest;

import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;

final class IdentifierInputMethodListener implements InputMethodListener {
	private bwmStart owner;

	IdentifierInputMethodListener(final bwmStart owner) {
		this.owner = owner;
	}

	@Override
	public final void caretPositionChanged(InputMethodEvent event) {}

	@Override
	public final void inputMethodTextChanged(InputMethodEvent event) {}

}
