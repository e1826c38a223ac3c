package app.speedtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StopActionListener implements ActionListener {

    private bwmStart owner;

    StopActionListener(bwmStart owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
    }
}
