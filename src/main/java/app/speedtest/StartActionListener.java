package app.speedtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StartActionListener implements ActionListener {

    private bwmStart owner;

    StartActionListener(bwmStart owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
    }
}
