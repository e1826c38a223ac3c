package app.speedtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StartExportDelegate implements ActionListener {
	private bwmStart owner;

	StartExportDelegate(final bwmStart owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.companyRadioActionPerformed(e);
	}

}
