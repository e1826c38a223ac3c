/*
 * Window listener that hands the window-opened event unchanged to the owning window's handler; all
 * other window events are ignored.
 */
package app.speedtest;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowOpenedListener extends WindowAdapter {

    private MainWindow owner;

    WindowOpenedListener(MainWindow owner) {
        this.owner = owner;

    }

    @Override
    public final void windowOpened(WindowEvent e) {
        owner.formWindowOpened(e);
    }
}
