/*
 * Forwards each action event from the company radio option to the owning bwmStart window's
 * companyRadioActionPerformed handler.
 */
package app.speedtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CompanyRadioListener implements ActionListener {
	private bwmStart owner;

	CompanyRadioListener(final bwmStart owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.companyRadioActionPerformed(e);
	}

}
