/*
 * Action listener holding a bwmStart owner; its actionPerformed handler takes no action on any
 * event.
 */
package app.speedtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UsernameActionListener implements ActionListener {

    private bwmStart owner;

    UsernameActionListener(bwmStart owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
    }
}
