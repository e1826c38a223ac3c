/*
 * Action listener holding a bwmStart owner; its actionPerformed handler takes no action on the
 * event it receives.
 */
package app.speedtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class IdentifierActionListener implements ActionListener {

    private bwmStart owner;

    IdentifierActionListener(bwmStart owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
    }
}
