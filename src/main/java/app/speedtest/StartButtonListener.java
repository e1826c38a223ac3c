/*
 * Action listener that hands every action event unchanged to the owning window's start button
 * handler.
 */
package app.speedtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StartButtonListener implements ActionListener {

    private MainWindow owner;

    StartButtonListener(MainWindow owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        owner.startButtonActionPerformed(e);
    }
}
