/*
 * Action listener that hands every action event unchanged to the owning window's save item
 * handler.
 */
package app.speedtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveItemListener implements ActionListener {

    private MainWindow owner;

    SaveItemListener(MainWindow owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        owner.saveItemActionPerformed(e);
    }
}
