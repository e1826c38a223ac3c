/*
 * Handles hyperlink events from the terms pane: only an ACTIVATED event acts, handing its URL as
 * text to ComplaintDialog.openUrl, while hover events do nothing.
 */
package app.speedtest;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

final class HyperlinkHandler implements HyperlinkListener {
	private bwmStart owner;

	HyperlinkHandler(final bwmStart owner) {
		this.owner = owner;
	}

	@Override
	public final void hyperlinkUpdate(HyperlinkEvent e) {
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			ComplaintDialog.openUrl(e.getURL().toString());
		}
	}

}
