/*
 * Action listener that hands every action event unchanged to the owning window's exit item
 * handler.
 */
package app.speedtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExitItemListener implements ActionListener {

    private MainWindow owner;

    ExitItemListener(MainWindow owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        owner.exitItemActionPerformed(e);
    }
}
