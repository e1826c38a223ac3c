/*
 * Action listener that hands every received action event straight to its owner's
 * identifierBackButtonActionPerformed, passing the event unchanged.
 */
package app.speedtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class IdentifierBackActionListener implements ActionListener {

    private bwmStart owner;

    IdentifierBackActionListener(bwmStart owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        owner.identifierBackButtonActionPerformed(e);
    }
}
